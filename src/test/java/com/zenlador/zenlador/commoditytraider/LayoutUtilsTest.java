/*
 * Unit test for LayoutUtils.setPriceText, the helper that fills one price row with name, value,
 * currency, percent change, arrow and colour. It inflates price_row once and calls the helper over
 * and over on that same row, so each call must overwrite what the previous one set. The default
 * locale is forced to US so that formatted numbers use a dot.
 */
package com.zenlador.zenlador.commoditytraider;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutUtilsTest {
    /**
     * Shared with the show and check helpers, so both must be set before the first call to show.
     */
    private Activity activity;
    private LinearLayout row;

    /** Up, down, unchanged, no price, no previous price and a zero previous price on one reused row. */
    @Test
    public void setPriceTextShowsChangeWithArrowColourAndPercent() {
        Locale saved = Locale.getDefault();
        // Fixes the decimal separator for the formatted values; the finally block puts back the
        // JVM-wide default so later tests keep their own locale.
        Locale.setDefault(Locale.US);
        try {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            row = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.price_row, null);
            int up = activity.getColor(R.color.priceUp);
            int down = activity.getColor(R.color.priceDown);
            int grey = activity.getColor(R.color.secondaryTextColor);

            // 10.5 against 10 is a change of (10.5 - 10) / 10 = 5%, shown as "(+5.0%)" with the
            // arrow and the up colour; the value carries a trailing space before the currency.
            show(10.5f, 10f);
            check("10.5 ", "(+5.0%)", View.VISIBLE, up);
            assertEquals("Price", text(R.id.priceNameTextView));
            assertEquals("USD", text(R.id.priceCurrencyTextView));
            // 9.98 against 10 is -0.2%; the value is rounded to one decimal, so it reads "10.0 "
            // even though the price fell.
            show(9.98f, 10f);
            check("10.0 ", "(-0.2%)", View.VISIBLE, down);
            // 10.004 against 10 is +0.04%, which rounds to +0.0%; at that size the arrow is hidden
            // and the colour is grey, as for no change.
            show(10.004f, 10f);
            check("10.0 ", "(+0.0%)", View.GONE, grey);
            // A null price gives an empty value, and a null previous price (next) keeps the value.
            // Both expect the percent as "(+0,0%)" with a comma, unlike the dot of the formatted
            // cases above.
            show(null, 10f);
            check("", "(+0,0%)", View.GONE, grey);
            show(10.5f, null);
            check("10.5 ", "(+0,0%)", View.GONE, grey);
            // A zero previous price would divide by zero, yet the row still shows the arrow in the
            // up colour with the fixed percent text.
            show(5f, 0f);
            check("5.0 ", "(+0,0%)", View.VISIBLE, up);
        } finally {
            Locale.setDefault(saved);
        }
    }

    private void show(Float price, Float prev) {
        LayoutUtils.setPriceText(activity, row, "USD", price, prev, "Price");
    }

    private String text(int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void check(String value, String percent, int arrow, int colour) {
        assertEquals(value, text(R.id.priceValueTextView));
        assertEquals(percent, text(R.id.pricePercentTextView));
        assertEquals(arrow, row.findViewById(R.id.priceDiffArrow).getVisibility());
        assertEquals(colour, ((TextView) row.findViewById(R.id.pricePercentTextView)).getCurrentTextColor());
    }
}
