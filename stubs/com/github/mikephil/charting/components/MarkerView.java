// Stand-in for the MPAndroidChart class MarkerView, written for this app's callers.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view the chart draws at a selected entry. The layout is inflated into this view, so that a
 * subclass can find its children with findViewById in its field initializers.
 */
public class MarkerView extends FrameLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before drawing for entry {@code e}; measures and lays out the (changed) content. */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the marker's top left corner goes, relative to the entry's point, in pixels. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }
}
