// Stand-in for the MPAndroidChart class Description, written for this app's callers.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner. Size and offsets are in dp. */
public class Description {

    private String text = "";
    private float textSize = 8f;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
