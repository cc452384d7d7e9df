/*
 * Holds helpers shared by screens. The initSpinner overloads all end in the one that attaches an
 * ArrayAdapterWithDefault, which can hide a placeholder first entry from the drop-down.
 * focusSpinnerItem selects an entry by its text. setPriceText fills a price row layout with name,
 * price, currency, a percent change and an up or down arrow, and expects the row to contain the
 * five view ids it looks up.
 */
package com.zenlador.zenlador.commoditytraider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Locale;

public class LayoutUtils {
    // Adapter that can hide the first (placeholder) item from the drop-down list
    public static class ArrayAdapterWithDefault extends ArrayAdapter<String> {
        public ArrayAdapterWithDefault(Context context, int textViewResourceId,
                                       String[] objects, boolean hideFirst) {
            super(context, textViewResourceId, objects);
            this.hideFirst = hideFirst;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            // Item 0 becomes a zero-height, GONE TextView only in the drop-down list; getView is
            // not overridden, so the closed spinner can still show it as the initial selection.
            if (position == 0 && hideFirst) {
                TextView textView = new TextView(getContext());
                view = textView;

                textView.setHeight(0);
                textView.setVisibility(View.GONE);
            } else {
                // convertView is replaced with null so that a recycled row, which might be the
                // hidden placeholder, is never reused for a visible item.
                view = super.getDropDownView(position, null, parent);
            }

            return view;
        }

        private boolean hideFirst;
    }

    static public void initSpinner(Activity currActivity,
                                   int spinnerId,
                                   int stringArrayResId,
                                   boolean hideFirst) {
        Spinner spinner = currActivity.findViewById(spinnerId);
        initSpinner(currActivity, spinner, stringArrayResId, hideFirst);
    }

    static public void initSpinner(Activity currActivity,
                                   Spinner spinner,
                                   int stringArrayResId,
                                   boolean hideFirst) {
        String[] values = currActivity.getResources().getStringArray(stringArrayResId);
        initSpinner(currActivity, spinner, values, hideFirst);
    }

    static public void initSpinner(Activity currActivity,
                                   int spinnerId,
                                   String[] values,
                                   boolean hideFirst) {
        Spinner spinner = currActivity.findViewById(spinnerId);
        initSpinner(currActivity, spinner, values, hideFirst);
    }

    static public void initSpinner(Activity currActivity,
                                   Spinner spinner,
                                   String[] values,
                                   boolean hideFirst) {
        ArrayAdapter<String> adapter =
                new ArrayAdapterWithDefault(currActivity,
                                            R.layout.spinner_item,
                                            values,
                                            hideFirst);

        // The closed spinner uses spinner_item, while the open list uses the platform's drop-down
        // row layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    static public void focusSpinnerItem(Spinner spinner,
                                        String itemName) {
        // Searches linearly and selects the first entry equal to itemName; since equals is called
        // on the item, only a String item with the same text matches.
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item.equals(itemName)) {
                spinner.setSelection(i);
                return;
            }
        }

        // A missing name, or an empty spinner, ends in an unchecked exception rather than leaving
        // the selection unchanged.
        throw new RuntimeException("Fatal: No item with such name");
    }

    static public void setPriceText(Activity activity,
                                    LinearLayout priceLayout,
                                    String currency,
                                    Float price,
                                    Float prevPrice,
                                    String name) {
        TextView nameTextView = priceLayout.findViewById(R.id.priceNameTextView);
        TextView priceTextView = priceLayout.findViewById(R.id.priceValueTextView);
        TextView currencyTextView = priceLayout.findViewById(R.id.priceCurrencyTextView);
        TextView percentTextView = priceLayout.findViewById(R.id.pricePercentTextView);
        ImageView arrowImageView = priceLayout.findViewById(R.id.priceDiffArrow);

        // Every view is reset first, so a reused row given a null price or null prevPrice shows no
        // stale value, arrow or color.
        nameTextView.setText(name);
        priceTextView.setText("");
        currencyTextView.setText("");
        percentTextView.setText("(+0,0%)");
        percentTextView.setTextColor(activity.getResources().getColor(R.color.secondaryTextColor));
        arrowImageView.setVisibility(View.GONE);

        if (price == null)
            return;

        // The trailing space separates the value from the currency text; the decimal separator
        // follows the default locale.
        priceTextView.setText(String.format(Locale.getDefault(), "%.1f ", price));
        currencyTextView.setText(currency);

        if (prevPrice == null)
            return;

        // A change within 0.01 either way counts as no change: no arrow is shown, and the percent
        // keeps the secondary color.
        double change = price - prevPrice;

        if (change > 0.01) {
            int color = activity.getResources().getColor(R.color.priceUp);
            arrowImageView.setVisibility(View.VISIBLE);
            arrowImageView.setImageDrawable(new IconicsDrawable(activity)
                    .icon(FontAwesome.Icon.faw_long_arrow_up)
                    .color(color)
                    .sizePx((int) activity.getResources().getDimension(R.dimen.lTextSize)));
            percentTextView.setTextColor(color);
        } else if (change < -0.01) {
            int color = activity.getResources().getColor(R.color.priceDown);
            arrowImageView.setVisibility(View.VISIBLE);
            arrowImageView.setImageDrawable(new IconicsDrawable(activity)
                    .icon(FontAwesome.Icon.faw_long_arrow_down)
                    .color(color)
                    .sizePx((int) activity.getResources().getDimension(R.dimen.lTextSize)));
            percentTextView.setTextColor(color);
        }

        // The percent is computed only when prevPrice is positive, which avoids dividing by zero;
        // otherwise the "(+0,0%)" placeholder stays. For example, price 12.5 against prevPrice
        // 10.0 gives change 2.5, an up arrow and 25.0, shown as "(+25.0%)" with the locale's
        // decimal separator. Price 9.5 against 10.0 gives -5.0 and "(-5.0%)", since %.1f prints
        // the minus sign itself.
        if (prevPrice > 0) {
            change = (change / prevPrice) * 100;
            String format;

            if (change >= 0)
                format = "(+%.1f%%)";
            else
                format = "(%.1f%%)";

            percentTextView.setText(String.format(Locale.getDefault(), format, change));
        }
    }
}
