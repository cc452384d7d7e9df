// Stand-in for the MPAndroidChart class Highlight, written for this app's callers.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
