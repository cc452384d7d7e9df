// Stand-in for the MPAndroidChart class MarkerView, written for this app's callers.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** Inflates its layout into itself, so subclass field initializers can findViewById. */
public class MarkerView extends FrameLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void refreshContent(Entry e, Highlight highlight) { }

    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }
}
