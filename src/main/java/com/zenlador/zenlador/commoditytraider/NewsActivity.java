/*
 * Shows one day's news topics, starting with today, and lets the user step back and forth one day
 * at a time with arrow buttons. Every day change goes through showNews(), which updates the date
 * label and the next button, clears the list, shows the loading panel and starts a
 * GetFeedAsyncTask kept in feedTask. When a fetch finishes, its topics are drawn only if it is
 * still the latest request for the displayed date. Tapping a topic opens its link and reports the
 * click in the background. The shown date and uid survive recreation through the saved instance
 * state.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetNewsController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.SendNewsClickController;

import java.util.Calendar;

public class NewsActivity extends BaseActivity {

    private static final String LOG_TAG = "NewsActivity";

    /**
     * Bundle keys; the date is saved as epoch milliseconds.
     */
    private static final String M_NEWS_DATE_KEY = "newsDate";
    private static final String M_UID_KEY = "uid";

    /**
     * The day being shown. The arrow buttons change it in place, so any code that must keep a past
     * day clones it.
     */
    private Calendar newsDate;
    /**
     * The fetch started most recently; older tasks compare themselves with it to discard their
     * results.
     */
    private GetFeedAsyncTask feedTask;

    /**
     * Starts a background report of the click, then opens the topic's url with ACTION_VIEW.
     */
    private final class TopicOnClickListener implements View.OnClickListener {

        private String url;

        public TopicOnClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // The report is not awaited, so the link opens without waiting for it.
            new SendLogAsyncTask().execute();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        /**
         * Sends uid, the url and the day that was on screen at the moment of the click.
         */
        private class SendLogAsyncTask extends android.os.AsyncTask<Void, Void, Void> {
            // Copied on the UI thread at the click, as the arrow clicks change newsDate in place.
            private final Calendar date = (Calendar) newsDate.clone();

            @Override
            protected Void doInBackground(Void... voids) {
                Log.d(LOG_TAG, "Sending log");

                new SendNewsClickController(uid, url, date).communicate();
                return null;
            }
        }
    }

    private class PrevNewsButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d(LOG_TAG, "Prev news button clicked");
            // Calendar.add rolls over month and year, so the 1st of a month steps back to the last
            // day of the previous month.
            newsDate.add(Calendar.DATE, -1);
            showNews();
        }
    }

    private class NextNewsButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d(LOG_TAG, "Next news button clicked");
            // showNews() disables this button while today is shown, so the date cannot move past
            // today.
            newsDate.add(Calendar.DATE, 1);
            showNews();
        }
    }

    /**
     * Fetches the topics for newsDate. A result for a date the user has already left, or of a
     * request that a later one for the same date replaced, is dropped.
     */
    private class GetFeedAsyncTask extends AsyncTask {

        @Override
        protected BaseCommunicationController ConstructController() {
            Log.d(LOG_TAG, "doInBackground: Run async getFeed");
            // Passes a clone so the request's date stays fixed while the user keeps changing
            // newsDate.
            return new GetNewsController(uid, (Calendar) newsDate.clone());
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData result) {
            GetNewsController.NewsData newsData = (GetNewsController.NewsData) result;

            // Stale-response guard for when the user moved to another day, or back to this one,
            // while loading. Only the latest request's result is added to the current list.
            if (this != feedTask || !newsData.date.equals(newsDate)) {
                return;
            }

            Log.d(LOG_TAG, "onPostExecute: Show news for date " + newsData.date.toString());

            // Each topic is inserted at the top of the list, so topics appear in reverse of the
            // order received. Feed order A, B, C displays as C, B, A.
            for (GetNewsController.NewsData.NewsTopic newsTopic : newsData.news) {
                showNews(newsTopic);
            }

            // Hidden only when a current result is drawn; when a result is dropped, the fetch that
            // replaced it hides the panel instead.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        /**
         * Builds one row: the logo and the headline side by side, with the source name
         * right-aligned below them. Both text views open the topic's url.
         */
        private void showNews(GetNewsController.NewsData.NewsTopic newsTopic) {
            LinearLayout baseTopicLayout = new LinearLayout(getApplicationContext());
            baseTopicLayout.setOrientation(LinearLayout.VERTICAL);
            baseTopicLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            baseTopicLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout topicLayout = new LinearLayout(getApplicationContext());
            topicLayout.setOrientation(LinearLayout.HORIZONTAL);
            topicLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            topicLayout.setPadding((int) getResources().getDimension(R.dimen.textHorizontalPadding), 0, 0, 0);
            topicLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView logoView = new ImageView(getApplicationContext());
            logoView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.newsLogoSize),
                    getResources().getDimensionPixelOffset(R.dimen.newsLogoSize)));
            // ImageLoader fetches the icon and sets it on the view asynchronously.
            ImageLoader.getInstance().displayImage(newsTopic.iconUrl, logoView);
            topicLayout.addView(logoView);

            TextView topicTextView = new TextView(getApplicationContext());
            topicTextView.setText(newsTopic.text);
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing the
            // value as sp would scale it a second time.
            topicTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mTextSize));
            topicTextView.setTextColor(getResources().getColor(R.color.textColor));
            topicTextView.setMovementMethod(LinkMovementMethod.getInstance());
            topicTextView.setOnClickListener(new TopicOnClickListener(newsTopic.url));

            int verticalPadding = (int) getResources().getDimension(R.dimen.textVerticalPadding);
            int horizontalPadding = (int) getResources().getDimension(R.dimen.textHorizontalPadding);
            topicTextView.setPadding(horizontalPadding, verticalPadding,
                    horizontalPadding, verticalPadding);

            topicLayout.addView(topicTextView);

            baseTopicLayout.addView(topicLayout);

            TextView siteTextView = new TextView(getApplicationContext());
            siteTextView.setText(newsTopic.sourceId);
            siteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sSiteSize));
            siteTextView.setTextColor(getResources().getColor(R.color.secondaryTextColor));
            siteTextView.setMovementMethod(LinkMovementMethod.getInstance());
            siteTextView.setOnClickListener(new TopicOnClickListener(newsTopic.url));

            siteTextView.setPadding(0, 0,
                    (int) getResources().getDimension(R.dimen.newsSitePadding), verticalPadding);

            siteTextView.setGravity(Gravity.RIGHT);

            baseTopicLayout.addView(siteTextView);

            // Divider settings are reapplied for each row. SHOW_DIVIDER_MIDDLE draws separators
            // only between rows, not above the first row or below the last.
            LinearLayout linearLayout = findViewById(R.id.newsLinearLayout);
            linearLayout.addView(baseTopicLayout, 0);
            linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.separator));
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerPadding((int) getResources().getDimension(R.dimen.newsActivityDividerPadding));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createBase(R.layout.activity_news, getResources().getString(R.string.news_header),
                MainToolbar.IndicatorType.TOOLBAR,
                MainToolbar.ItemId.NEWS,
                false,
                getString(R.string.news_help_message));

        initializeImageLoader();

        Log.d(LOG_TAG, "NewsActivity created");

        // Starts at the current moment; only the date parts are used for the label and the today
        // check.
        newsDate = Calendar.getInstance();

        ImageView prevNewsButton = findViewById(R.id.prevNewsButton);
        prevNewsButton.setOnClickListener(new PrevNewsButtonOnClickListener());
        prevNewsButton.setImageDrawable(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_arrow_left)
                .color(Color.WHITE)
                .sizePx(getResources().getDimensionPixelSize(R.dimen.xlTextSize))
                .paddingPx(getResources().getDimensionPixelSize(R.dimen.mTextSize) / 2));

        ImageView nextNewsButton = findViewById(R.id.nextNewsButton);
        nextNewsButton.setOnClickListener(new NextNewsButtonOnClickListener());
        nextNewsButton.setImageDrawable(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_arrow_right)
                .color(Color.WHITE)
                .sizePx(getResources().getDimensionPixelSize(R.dimen.xlTextSize))
                .paddingPx(getResources().getDimensionPixelSize(R.dimen.mTextSize) / 2));

        // The drawer opens on arrival unless the launching intent carries a "no_toolbar" extra.
        if (!getIntent().hasExtra("no_toolbar")) {
            mainToolbar.openDrawer();
        }

        showNews();
    }

    private void showNews() {
        Log.d(LOG_TAG, "Configure news area");
        TextView newsDateTextView = findViewById(R.id.newsDateText);
        // Calendar months are zero-based, hence the +1. Parts are not zero-padded, so the fifth of
        // March appears as year.3.5.
        newsDateTextView.setText(String.format("%s.%s.%s", newsDate.get(Calendar.YEAR),
                newsDate.get(Calendar.MONTH) + 1, newsDate.get(Calendar.DATE)));

        // Today is detected by matching both day of year and year against a fresh Calendar; only
        // then is the next arrow disabled.
        if ((newsDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                && (newsDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
            findViewById(R.id.nextNewsButton).setEnabled(false);
        } else {
            findViewById(R.id.nextNewsButton).setEnabled(true);
        }

        LinearLayout linearLayout = findViewById(R.id.newsLinearLayout);
        // The old day's rows are cleared at once so they never appear under the new date while
        // loading.
        linearLayout.removeAllViews();
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        // Replacing feedTask marks any fetch still running as stale.
        feedTask = new GetFeedAsyncTask();
        feedTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(M_UID_KEY, uid);
        // Saved so that a recreated activity reopens on the same day instead of today.
        savedInstanceState.putLong(M_NEWS_DATE_KEY, newsDate.getTimeInMillis());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate has already started a fetch for today. Calling showNews() again
        // replaces feedTask, so that earlier fetch's result is discarded.
        uid = savedInstanceState.getString(M_UID_KEY);
        newsDate.setTimeInMillis(savedInstanceState.getLong(M_NEWS_DATE_KEY));
        showNews();
    }

}
