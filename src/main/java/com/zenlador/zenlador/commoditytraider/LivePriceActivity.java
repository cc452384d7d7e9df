/*
 * Shows one product's live price history and forecasts, and asks the user for their own price
 * estimates when the server reports that none exist yet. onCreate starts a GetLivePriceAsyncTask.
 * If its reply carries the no-user-price error, processMsg builds a dialog with up to three
 * editable price rows, and confirming that dialog sends the values through SetLivePriceAsyncTask,
 * which then fetches again. A normal reply reaches onPostExecuteImpl, which fills the three price
 * labels, draws two chart series and reveals the content. The dialog's listeners share the
 * building task's materialDialog and granularity fields, so they only work against the task
 * instance that showed the dialog.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetLivePriceController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.SetLivePriceController;

import java.util.ArrayList;

/**
 * The base class receives the layout and an initial month zoom; onPostExecuteImpl later switches
 * the chart to a year zoom after data arrives.
 */
public class LivePriceActivity extends PlotBaseActivity {

    private static final String LOG_TAG = "LivePriceActivity";
    /**
     * Holds the last reply drawn on screen and is replaced on every successful fetch; processMsg
     * declares a local with the same name, so the dialog path never writes this field.
     */
    private GetLivePriceController.LivePricesData livePricesData;

    public LivePriceActivity() {
        super(R.layout.activity_live_price, PricesPlot.ZoomType.ZOOM_MONTH);
    }

    @Override
    public Intent getParentIntent() {
        // Up navigation returns to the product list screen.
        return new Intent(this, LivePricesListActivity.class);
    }

    /**
     * Sends the user's three estimates for the current product; a null value means that row's
     * field was left empty and is passed to the controller as null.
     */
    private class SetLivePriceAsyncTask extends AsyncTask {

        private final Float priceToday;
        private final Float priceNextMonth;
        private final Float price3Months;

        SetLivePriceAsyncTask(@Nullable Float priceToday,
                              @Nullable Float priceNextMonth,
                              @Nullable Float price3Months) {
            this.priceToday = priceToday;
            this.priceNextMonth = priceNextMonth;
            this.price3Months = price3Months;
        }

        @Override
        protected BaseCommunicationController ConstructController() {
            return new SetLivePriceController(uid, productId, priceToday, priceNextMonth, price3Months);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            // After saving, a fresh non-skipping fetch runs so the chart and labels show the newly
            // stored prices.
            new GetLivePriceAsyncTask(false).execute();
        }
    }

    /**
     * Fetches the product's prices for the current user; skip is false on normal loads and true
     * only when the dialog's Skip button is pressed.
     */
    private class GetLivePriceAsyncTask extends AsyncTask {

        boolean skip;
        private MaterialDialog materialDialog;
        /**
         * Step size used by the plus and minus buttons and passed to the chart; it stays 1 unless
         * processMsg copied the server's value from a no-price reply, and each new task instance
         * starts again at 1.
         */
        float granularity = 1;

        GetLivePriceAsyncTask(boolean skip) {
            this.skip = skip;
        }

        @Override
        protected BaseCommunicationController ConstructController() {
            return new GetLivePriceController(uid, productId, skip);
        }

        /**
         * Decides the dialog's OK action from the check buttons: if any row that is VISIBLE still
         * has its check button enabled (not yet confirmed), OK is disabled, otherwise enabled.
         * Rows that are not visible are ignored, so when only today's row is shown, confirming
         * that row alone enables OK.
         */
        private void setOkDialogEnabled(MaterialDialog dialog) {
            View priceToday = dialog.findViewById(R.id.priceToday);
            View priceNextMonth = dialog.findViewById(R.id.priceNextMonth);
            View price3Months = dialog.findViewById(R.id.price3Months);
            boolean enabled = false;
            if (priceToday.getVisibility() == View.VISIBLE
                    && priceToday.findViewById(R.id.okButton).isEnabled()) {
                enabled = true;
            } else if (priceNextMonth.getVisibility() == View.VISIBLE
                    && priceNextMonth.findViewById(R.id.okButton).isEnabled()) {
                enabled = true;
            } else if (price3Months.getVisibility() == View.VISIBLE
                    && price3Months.findViewById(R.id.okButton).isEnabled()) {
                enabled = true;
            }
            if (enabled) {
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            }
            else {
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            }
        }

        /**
         * Reveals one price row and pre-fills it with the server value truncated to a whole
         * number, so "123.7" shows as "123"; a null value leaves the field as it is. Then it wires
         * the minus, plus and check buttons with their icons and listeners.
         */
        private void setPriceLayout(View priceLayout, String strPrice, String text) {
            priceLayout.setVisibility(View.VISIBLE);
            TextView textView = priceLayout.findViewById(R.id.priceText);
            textView.setText(text);
            EditText editText = priceLayout.findViewById(R.id.priceEditText);
            if (strPrice != null) {
                float price = Float.valueOf(strPrice);
                editText.setText(String.valueOf((int) price));
            }
            editText.setTextColor(getResources().getColor(R.color.secondaryTextColor));
            // The watcher is attached after the pre-fill, so the initial text does not run
            // afterTextChanged; every later edit, including plus or minus clicks, does.
            editText.addTextChangedListener(new OnPriceChangedListener(priceLayout));
            ImageView imageView = priceLayout.findViewById(R.id.lowerButton);
            imageView.setImageDrawable(new IconicsDrawable(LivePriceActivity.this)
                    .icon(FontAwesome.Icon.faw_minus)
                    .color(getResources().getColor(R.color.priceDown))
                    .sizePx(getResources().getDimensionPixelSize(R.dimen.xlTextSize)));
            imageView.setOnClickListener(new OnChangePriceClickListener(true, editText));

            imageView = priceLayout.findViewById(R.id.upperButton);
            imageView.setImageDrawable(new IconicsDrawable(LivePriceActivity.this)
                    .icon(FontAwesome.Icon.faw_plus)
                    .color(getResources().getColor(R.color.priceUp))
                    .sizePx(getResources().getDimensionPixelSize(R.dimen.xlTextSize)));
            imageView.setOnClickListener(new OnChangePriceClickListener(false, editText));
            imageView = priceLayout.findViewById(R.id.okButton);
            imageView.setImageDrawable(new IconicsDrawable(LivePriceActivity.this)
                    .icon(FontAwesome.Icon.faw_check)
                    .color(getResources().getColor(R.color.colorPrimary))
                    .sizePx(getResources().getDimensionPixelSize(R.dimen.xlTextSize)));
            imageView.setOnClickListener(new OnOkButtonClickListener(priceLayout));
        }

        /**
         * Gives the minus, plus and check buttons of all three rows the normal border. It reads
         * views through materialDialog, so it has to run after show() has assigned that field.
         */
        private void updateButtonsBackground() {
            View child = materialDialog.findViewById(R.id.priceToday);
            View subChild = child.findViewById(R.id.lowerButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
            subChild = child.findViewById(R.id.upperButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
            subChild = child.findViewById(R.id.okButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));

            child = materialDialog.findViewById(R.id.priceNextMonth);
            subChild = child.findViewById(R.id.lowerButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
            subChild = child.findViewById(R.id.upperButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
            subChild = child.findViewById(R.id.okButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));

            child = materialDialog.findViewById(R.id.price3Months);
            subChild = child.findViewById(R.id.lowerButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
            subChild = child.findViewById(R.id.upperButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
            subChild = child.findViewById(R.id.okButton);
            subChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));
        }

        @Override
        protected void processMsg(BaseCommunicationController.BaseData data) {

            // Error code 11: the user still has to provide price values
            if (data.getErrCode() == GetLivePriceController.ERRCODE_NO_USER_LIVE_PRICE) {
                // Local copy only; the activity-level livePricesData stays untouched until a
                // successful fetch reaches onPostExecuteImpl.
                final GetLivePriceController.LivePricesData livePricesData = (GetLivePriceController.LivePricesData)data;
                // Stored on this task so the plus and minus listeners created below step by the
                // server's granularity.
                granularity = livePricesData.granularity;
                String rowText;
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                View dialog = inflater.inflate(R.layout.live_price_dialog, null);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(LivePriceActivity.this)
                        .title(R.string.live_price_dialog_header)
                        .positiveText(R.string.dialog_ok)
                        .negativeText(R.string.dialog_cancel)
                        .customView(dialog, true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Each field is read independently: empty text becomes null and
                                // anything else is parsed with Float.valueOf, so only the rows the
                                // user filled are sent as numbers.
                                View priceToday = dialog.getCustomView().findViewById(R.id.priceToday);
                                EditText edit = priceToday.findViewById(R.id.priceEditText);
                                Float todayPrice = null;
                                if (!edit.getText().toString().isEmpty()) {
                                    todayPrice = Float.valueOf(edit.getText().toString());
                                }
                                View priceNextMonth = dialog.getCustomView().findViewById(R.id.priceNextMonth);
                                edit = priceNextMonth.findViewById(R.id.priceEditText);
                                Float nextMonthPrice = null;
                                if (!edit.getText().toString().isEmpty()) {
                                    nextMonthPrice = Float.valueOf(edit.getText().toString());
                                }
                                View price3Months = dialog.getCustomView().findViewById(R.id.price3Months);
                                edit = price3Months.findViewById(R.id.priceEditText);
                                Float threeMonthsPrice = null;
                                if (!edit.getText().toString().isEmpty()) {
                                    threeMonthsPrice = Float.valueOf(edit.getText().toString());
                                }
                                (new SetLivePriceAsyncTask(todayPrice, nextMonthPrice, threeMonthsPrice)).execute();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                (findViewById(R.id.contentLinearLayout)).setVisibility(View.INVISIBLE);
                                LivePriceActivity.this.onBackPressed();
                            }
                        });
                // The Skip button is offered only when the reply allows skipping; it starts a new
                // fetch with skip set instead of submitting values.
                if (livePricesData.canSkip) {
                    materialDialog = builder.neutralText(R.string.dialog_skip)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    new GetLivePriceAsyncTask(true).execute();
                                }
                            })
                            .show();
                }
                else {
                    materialDialog = builder.show();
                }
                // OK starts disabled, and setOkDialogEnabled turns it on once every shown row has
                // been confirmed with its check button.
                materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

                updateButtonsBackground();
                // A row is shown only for a horizon whose unset value is non-null, and that value
                // becomes the row's starting price.
                if (livePricesData.unsetToday != null) {
                    rowText = (String) getResources().getText(R.string.live_price_dialog_text2);
                    setPriceLayout(dialog.findViewById(R.id.priceToday), livePricesData.unsetToday, rowText);
                }
                if (livePricesData.unsetNextMonth != null) {
                    rowText = (String) getResources().getText(R.string.live_price_dialog_text4);
                    setPriceLayout(dialog.findViewById(R.id.priceNextMonth), livePricesData.unsetNextMonth, rowText);
                }
                if (livePricesData.unset3Months != null) {
                    rowText = (String) getResources().getText(R.string.live_price_dialog_text5);
                    setPriceLayout(dialog.findViewById(R.id.price3Months), livePricesData.unset3Months, rowText);
                }

                TextView descriptionTextView = dialog.findViewById(R.id.descriptionTextView);
                View wtfTextView = dialog.findViewById(R.id.wtfTextView);
                // The link toggles the description text between visible and gone.
                wtfTextView.setOnClickListener(new OnWTFClickListener(descriptionTextView));
            }
            else {
                // Any other reply, including other error codes, goes to the base class handling.
                super.processMsg(data);
            }
        }

        /**
         * Each label shows the newest entry, which is the last one in its list, or null when the
         * list is empty. Today's price is compared with the previous today entry, and both
         * forecasts are compared with today's price. For example, today prices [100, 105] and
         * next-month prices [110] give today 105 against 100 and next month 110 against 105; with
         * a single today price the comparison value is null.
         */
        private void setPriceText(GetLivePriceController.LivePricesData livePricesData) {

            Float nextMonthPrice;
            Float priceToday;

            // Set price today
            if (!livePricesData.pricesToday.isEmpty()) {
                priceToday = (float)livePricesData.pricesToday.get(livePricesData.pricesToday.size() - 1).price;
            }
            else {
                priceToday = null;
            }

            // Set price next month
            if (!livePricesData.pricesNextMonth.isEmpty()) {
                nextMonthPrice = (float)livePricesData.pricesNextMonth.get(livePricesData.pricesNextMonth.size() - 1).price;
            }
            else {
                nextMonthPrice = null;
            }

            // Set price three months
            Float priceThreeMonths;
            if (!livePricesData.prices3Months.isEmpty()) {
                priceThreeMonths = (float)livePricesData.prices3Months.get(livePricesData.prices3Months.size() - 1).price;
            }
            else {
                priceThreeMonths = null;
            }

            Float lastPrice;
            if (livePricesData.pricesToday.size() >= 2) {
                lastPrice = (float)livePricesData.pricesToday.get(livePricesData.pricesToday.size() - 2).price;
            }
            else {
                lastPrice = null;
            }
            LayoutUtils.setPriceText(LivePriceActivity.this, findViewById(R.id.priceToday), "RUB/kg", priceToday, lastPrice, getString(R.string.live_price_today_price));
            LayoutUtils.setPriceText(LivePriceActivity.this, findViewById(R.id.priceNextMonth), "RUB/kg", nextMonthPrice, priceToday, getString(R.string.live_price_next_month_price));
            LayoutUtils.setPriceText(LivePriceActivity.this, findViewById(R.id.price3Months), "RUB/kg", priceThreeMonths, priceToday, getString(R.string.live_price_3_months_price));
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            // Clearing first stops a re-fetch, such as the one after saving prices, from stacking
            // new points on the old chart.
            plot.clearEntries();
            livePricesData = (GetLivePriceController.LivePricesData)data;
            setPriceText(livePricesData);

            // Set plot data
            for (PriceItem item : livePricesData.pricesToday) {
                plot.addEntry(item.date, (float)item.price, 0);
            }
            // Series 1 joins the latest today price to the latest next-month and three-month
            // prices, so the forecast is drawn as a continuation of the history; with no today
            // data it holds only the forecast points.
            if (!livePricesData.pricesToday.isEmpty()) {
                PriceItem item = livePricesData.pricesToday.get(livePricesData.pricesToday.size() - 1);
                plot.addEntry(item.date, (float) item.price, 1);
            }
            if (!(livePricesData.pricesNextMonth.isEmpty())) {
                PriceItem item = livePricesData.pricesNextMonth.get(livePricesData.pricesNextMonth.size() - 1);
                plot.addEntry(item.date, (float) item.price, 1);
            }
            if (!(livePricesData.prices3Months.isEmpty())) {
                PriceItem item = livePricesData.prices3Months.get(livePricesData.prices3Months.size() - 1);
                plot.addEntry(item.date, (float)item.price, 1);
            }

            // The forecast data set (series 1) is listed before the history data set (series 0),
            // each with its own color and display flags.
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(
                plot.constructDataSet(
                    R.color.colorPrimaryLighter,
                    1,
                    true,
                    true,
                false));
            dataSets.add(
                plot.constructDataSet(
                    R.color.colorPrimaryDark,
                    0,
                    false,
                    true,
                    false));

            // The chart uses this task's granularity, which is 1 unless this same task handled a
            // no-price reply.
            plot.setUp(dataSets, granularity);
            plot.setZoom(PricesPlot.ZoomType.ZOOM_YEAR);

            // A warning text is shown only when the reply carries one; otherwise the view keeps
            // its layout visibility.
            if (livePricesData.warning != null) {
                TextView textView = findViewById(R.id.warningTextView);
                textView.setText(livePricesData.warning);
                textView.setVisibility(View.VISIBLE);
            }

            // When the reply is marked free, only today's price row stays and the two forecast
            // rows are removed from the layout.
            if (livePricesData.free) {
                View view = findViewById(R.id.priceNextMonth);
                view.setVisibility(View.GONE);
                view = findViewById(R.id.price3Months);
                view.setVisibility(View.GONE);
            }

            // Show data
            (findViewById(R.id.contentLinearLayout)).setVisibility(View.VISIBLE);
            (findViewById(R.id.loadingPanel)).setVisibility(View.GONE);
        }

        /**
         * Toggles a view between GONE and VISIBLE; a view in any state other than GONE, including
         * INVISIBLE, becomes GONE on the click.
         */
        class OnWTFClickListener implements View.OnClickListener {

            private TextView hiddenView;

            OnWTFClickListener(TextView hiddenView) {
                this.hiddenView = hiddenView;
            }

            @Override
            public void onClick(View v) {
                if (hiddenView.getVisibility() == View.GONE) {
                    hiddenView.setVisibility(View.VISIBLE);
                }
                else {
                    hiddenView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Confirms one row. If the text parses as a float, it is shown bold in the primary color
         * and the check button is disabled and greyed, and that disabled state is what
         * setOkDialogEnabled reads as "confirmed". Empty or unparsable text returns early and
         * leaves the row unconfirmed.
         */
        class OnOkButtonClickListener implements View.OnClickListener {

            View parent;

            OnOkButtonClickListener(View parent) {
                this.parent = parent;
            }

            @Override
            public void onClick(View v) {
                EditText editText = parent.findViewById(R.id.priceEditText);
                try {
                    Float.valueOf(editText.getText().toString());
                }
                catch (NumberFormatException e) {
                    return;
                }

                editText.setTypeface(Typeface.DEFAULT_BOLD);
                editText.setTextColor(getResources().getColor(R.color.colorPrimary));
                ImageView imageView = parent.findViewById(R.id.okButton);
                imageView.setEnabled(false);
                imageView.setColorFilter(getResources().getColor(R.color.lightGrayColor));
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border_pressed));

                setOkDialogEnabled(materialDialog);
            }
        }

        /**
         * Moves the price down or up by one granularity step and clamps at zero. For example, with
         * granularity 5, "100" raised becomes "105.0" and "3" lowered becomes "0.0". Empty or
         * unparsable text is left unchanged. Setting the text fires OnPriceChangedListener, so the
         * row must be confirmed again.
         */
        class OnChangePriceClickListener implements View.OnClickListener {

            private EditText editText;
            private final boolean lower;

            OnChangePriceClickListener(boolean lower, EditText editText) {
                this.lower = lower;
                this.editText = editText;
            }

            @Override
            public void onClick(View v) {
                Float price;
                try {
                    price = Float.parseFloat(editText.getText().toString());
                }
                catch (NumberFormatException e) {
                    return;
                }
                Float newPrice;
                if (lower) {
                    newPrice = price - granularity;
                }
                else {
                    newPrice = price + granularity;
                }
                if (newPrice < 0) {
                    newPrice = 0.0f;
                }

                editText.setText(newPrice.toString());
            }
        }

        /**
         * Any edit un-confirms the row: the check button is re-enabled with its normal look, the
         * text returns to regular style, and the OK action is re-evaluated. A changed row
         * therefore disables OK until it is confirmed again.
         */
        class OnPriceChangedListener implements TextWatcher {

            private View parent;

            OnPriceChangedListener(View parent) {
                this.parent = parent;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ImageView imageView = parent.findViewById(R.id.okButton);
                imageView.setEnabled(true);
                imageView.clearColorFilter();
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_border));

                EditText editText = parent.findViewById(R.id.priceEditText);
                editText.setTextColor(getResources().getColor(R.color.textColor));
                editText.setTypeface(Typeface.DEFAULT);

                setOkDialogEnabled(materialDialog);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fetch runs without skipping; its reply decides whether the chart or the price
        // dialog is shown.
        new GetLivePriceAsyncTask(false).execute();
    }
}
