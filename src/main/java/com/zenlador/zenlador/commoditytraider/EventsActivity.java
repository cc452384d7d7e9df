/*
 * Shows a feed of events. onCreate builds the shared toolbar layout, then a background task
 * fetches events through GetEventsController. For each event, onPostExecuteImpl calls showEvent,
 * which builds a vertical block of four text rows (underlined header, description, date, place)
 * and inserts it at the top of eventsVerticalLayout, so blocks appear in reverse list order. Taps
 * on the header, description and place open the event's url in an external viewer through
 * TopicOnClickListener. The loading panel is hidden only after all blocks are added.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.GetEventsController;

public class EventsActivity extends BaseActivity {
    private static final String LOG_TAG = "EventsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createBase(R.layout.activity_events,
                   getResources().getString(R.string.events_header),
                   MainToolbar.IndicatorType.TOOLBAR,
                   MainToolbar.ItemId.EVENTS,
                   false,
                   getString(R.string.events_help_message));

        Log.d(LOG_TAG, "EventsActivity created");

        new GetEventsAsyncTask().execute();
    }

    @Override
    public Intent getParentIntent() {
        // Returns an Intent for NewsActivity every time, regardless of how this activity was
        // started.
        return new Intent(this, NewsActivity.class);
    }

    private class GetEventsAsyncTask extends AsyncTask {

        @Override
        protected BaseCommunicationController ConstructController() {
            Log.d(LOG_TAG, "doInBackground: Run async getFeed");
            // Only the user id is sent; the feed is not filtered here.
            return new GetEventsController(uid);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            GetEventsController.EventData eventData = (GetEventsController.EventData) data;

            // Each event is inserted at index 0, so for events A, B, C the screen shows C, B, A.
            for (GetEventsController.EventData.EventTopic event : eventData.events) {
                showEvent(event);
            }

            // Hidden after the loop, so an empty list still removes the loading panel and leaves
            // an empty container.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        private void showEvent(GetEventsController.EventData.EventTopic event) {
            // Each event gets its own container, as wide as its parent and as tall as its content.
            LinearLayout vertLayout = new LinearLayout(getApplicationContext());
            vertLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                   LinearLayout.LayoutParams.WRAP_CONTENT);
            vertLayout.setLayoutParams(layoutParams);
            vertLayout.setGravity(Gravity.CENTER_VERTICAL);

            // Dimensions are read in pixels and truncated to int for setPadding; the same pair is
            // applied to all four rows.
            int textViewPadding = (int) getResources().getDimension(R.dimen.textVerticalPadding);
            int textViewHorPadding = (int) getResources().getDimension(R.dimen.textHorizontalPadding);

            TextView textView = new TextView(getApplicationContext());
            textView.setText(event.header);

            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 getResources().getDimension(R.dimen.xlTextSize));

            textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Header, description and place each get their own listener holding the same url, so
            // tapping any of them opens the event.
            textView.setOnClickListener(new TopicOnClickListener(event.url));
            textView.setPadding(textViewHorPadding, textViewPadding, textViewHorPadding, textViewPadding);

            vertLayout.addView(textView);

            textView = new TextView(getApplicationContext());
            textView.setText(event.descr);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 getResources().getDimension(R.dimen.mTextSize));

            textView.setTextColor(getResources().getColor(R.color.textColor));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setOnClickListener(new TopicOnClickListener(event.url));
            textView.setPadding(textViewHorPadding, textViewPadding, textViewHorPadding, textViewPadding);

            vertLayout.addView(textView);

            textView = new TextView(getApplicationContext());

            // The date row gets no click listener, and its later setTextColor call leaves it in
            // the secondary color.
            textView.setText(event.eventDate);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 getResources().getDimension(R.dimen.mTextSize));
            textView.setTextColor(getResources().getColor(R.color.textColor));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setPadding(textViewHorPadding, textViewPadding, textViewHorPadding, textViewPadding);
            textView.setGravity(Gravity.RIGHT);
            textView.setTextColor(getResources().getColor(R.color.secondaryTextColor));

            vertLayout.addView(textView);

            textView = new TextView(getApplicationContext());
            textView.setText(event.place);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                 getResources().getDimension(R.dimen.mTextSize));

            textView.setTextColor(getResources().getColor(R.color.textColor));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setOnClickListener(new TopicOnClickListener(event.url));
            textView.setPadding(textViewHorPadding, textViewPadding, textViewHorPadding, textViewPadding);
            textView.setGravity(Gravity.RIGHT);
            textView.setTextColor(getResources().getColor(R.color.secondaryTextColor));

            vertLayout.addView(textView);

            // Newest events are inserted on top
            LinearLayout parentView = findViewById(R.id.eventsVerticalLayout);
            parentView.addView(vertLayout, 0);
            // The divider settings are reapplied on every insertion; SHOW_DIVIDER_MIDDLE draws
            // separators only between blocks, not above the first or below the last.
            parentView.setDividerDrawable(getResources().getDrawable(R.drawable.separator));
            parentView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            parentView.setDividerPadding((int) getResources().getDimension(R.dimen.newsActivityDividerPadding));
        }

        /**
         * Each listener keeps its own url, so blocks created in one loop share no state.
         */
        private final class TopicOnClickListener implements View.OnClickListener {
            public TopicOnClickListener(String url) {
                this.url = url;
            }
            @Override
            public void onClick(View view) {
                // An ACTION_VIEW Intent carrying the parsed url lets the system choose the app
                // that shows it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            private String url;
        }
    }

}
