/*
 * Shows whether the user behind uid has an access code and sends a typed code to the server. When
 * the screen opens it starts a has-code request, and the status text is set from its boolean
 * reply. Tapping the activate button starts an activate request with the field's current text.
 * Once that request has been handled, the has-code request runs again, so the status text reflects
 * the server's state after activation. Each task supplies its controller through
 * ConstructController and its reaction through onPostExecuteImpl.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlador.zenlador.commoditytraider.CommunicationController.ActivateController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.HasCodeController;

/**
 * Subscription screen: says whether the user has an access code and sends an entered one.
 */
public class ActivateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createBase(R.layout.activity_activate,
                getString(R.string.toolbar_subscription),
                MainToolbar.IndicatorType.TOOLBAR,
                MainToolbar.ItemId.SUBSCRIPTION,
                false,
                getString(R.string.activate_help_message));

        findViewById(R.id.activateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at the moment of the tap, so each tap sends whatever is typed
                // then, and an empty field is sent as an empty string.
                new ActivateAsyncTask(((EditText) findViewById(R.id.codeEditText)).getText().toString()).execute();
            }
        });

        // The status request starts as soon as the screen is created, without waiting for any tap.
        new HasCodeAsyncTask().execute();
    }

    @Override
    public Intent getParentIntent() {
        // Back leads to the news screen, and BaseActivity adds the uid as the "id" extra before
        // starting it.
        return new Intent(this, NewsActivity.class);
    }

    private class HasCodeAsyncTask extends AsyncTask {

        @Override
        protected BaseCommunicationController ConstructController() {
            return new HasCodeController(uid);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            ((TextView) findViewById(R.id.codeStatusTextView)).setText(
                    ((HasCodeController.HasCodeData) data).hasCode
                            ? R.string.activate_has_code : R.string.activate_no_code);
        }
    }

    private class ActivateAsyncTask extends AsyncTask {

        private final String code;

        ActivateAsyncTask(String code) {
            this.code = code;
        }

        @Override
        protected BaseCommunicationController ConstructController() {
            return new ActivateController(uid, code);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            // The activate reply itself is not read here. Querying the code status again makes the
            // text show what the server now holds.
            new HasCodeAsyncTask().execute();
        }
    }
}
