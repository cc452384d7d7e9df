/*
 * Gets a user id and then opens the next screen. A uid stored in this activity's private
 * preferences is used at once; otherwise Google Sign-In runs, AuthoriseAsyncTask sends its ID
 * token to the server, and the uid in the reply is stored. finishAuthorised sends the Firebase
 * instance token with that uid, starts the activity named by the "firebase_activity" extra
 * (NewsActivity by default) and finishes. A user-not-found reply opens SignUpActivity with the
 * token instead, and a failed Google sign-in offers a retry dialog.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zenlador.zenlador.commoditytraider.CommunicationController.AuthoriseController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.SendRegIDController;

import java.util.Set;

public class SignInActivity extends BaseActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = "SignInActivity";

    /**
     * Request code that onActivityResult checks before reading a sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    GoogleApiClient mGoogleApiClient;
    /**
     * Extras of the launching intent, kept for makeIntent; null when the activity was started
     * without any.
     */
    Bundle extras;
    Set<String> keysInExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        Log.d(LOG_TAG, "SignInActivity created");

        Intent intent = getIntent();
        extras = intent.getExtras();

        // getPreferences is scoped to this activity, so the uid key is read and written only
        // through this activity, as finishAuthorised does.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        String uid = preferences.getString(getString(R.string.sp_authorise_uid), null);

        if(uid == null) {
            Log.d(LOG_TAG, "Google authorisation");

            // The ID token is requested for the server client id because that token is what
            // AuthoriseAsyncTask sends to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.server_client_id))
                    .requestEmail()
                    .build();

            // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
            // reports failures to onConnectionFailed here.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            signIn();
        } else {
            Log.d(LOG_TAG, "Load from internal database");
            finishAuthorised(uid, false);
        }
    }

    /* ----------------------- Interaction ------------------------- */

    private void signIn() {
        // Opens the Google sign-in screen; the answer comes back through onActivityResult with
        // RC_SIGN_IN.
        Log.d(LOG_TAG, "Trying to sign in to google");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        Log.d(LOG_TAG, "Start sign in activity");
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        throw new RuntimeException("TODO: implement");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != RC_SIGN_IN) {
            Log.e(LOG_TAG, "Bad code delivered: " + requestCode);
            throw new RuntimeException("TODO: implement");
        }

        Log.d(LOG_TAG, "RC_SIGN_IN code delivered");
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleSignInResult(result);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(LOG_TAG, "handleSignInResult");
        if (result.isSuccess()) {
            Log.d(LOG_TAG, "Sign in successfull");
            GoogleSignInAccount acct = result.getSignInAccount();
            // The token is sent on a background task; nothing is stored until the server answers
            // with a uid.
            String idToken = acct.getIdToken();

            new AuthoriseAsyncTask(idToken).execute();
        } else {
            Log.e(LOG_TAG, "Sign in failed with status: " + result.getStatus().toString());
            // The retry button starts the whole Google sign-in again.
            new MaterialDialog.Builder(this)
                    .title(R.string.alert_error)
                    .content(R.string.sign_in_error_no_internet)
                    .positiveText(R.string.sign_in_retry)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            signIn();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reached with a stored uid (needToCommitUID false) or a fresh one from the server (true); uid
     * is set first because SendRegIDAsyncTask reads that field when it runs.
     */
    protected void finishAuthorised(String uid_, boolean needToCommitUID) {
        uid = uid_;

        if(needToCommitUID) {
            Log.d(LOG_TAG, "Commiting uid");
            // авторизуемся
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putString(getString(R.string.sp_authorise_uid), uid);
            // commit writes synchronously, so the uid is saved before this activity finishes.
            editor.commit();
        }

        // Asynchronous: the token is fetched and sent after this method has moved on, possibly
        // after finish.
        sendRegID(); // отправляем Firebase ID

        Intent i;
        // makeIntent throws for an activity name it cannot map, and the catch falls back to
        // NewsActivity.
        try {
            i = makeIntent();
        } catch (Exception e) {
            i = makeDefaultIntent();
        }

        // Set after any copied extras, so this uid replaces an "id" that came in the launching
        // extras.
        i.putExtra("id", uid);
        startActivity(i);

        Log.d(LOG_TAG, "Finish activity");
        finish();
    }

    /* ----------------------- Firebase ------------------------- */

    private Intent makeIntent() {
        // A "firebase_activity" value picks the class and every other key is copied as a string;
        // Bundle.getString gives null for non-string values. Without that key the default intent
        // is returned and no extras are passed on.
        Intent i = null;

        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.equals("firebase_activity")) {
                    String activityName = extras.getString(key);
                    i = new Intent(SignInActivity.this, getActivityClass(activityName));
                }
            }

            if(i == null)
                return makeDefaultIntent();

            for (String key : extras.keySet()) {
                if (!key.equals("firebase_activity"))
                    i.putExtra(key, extras.getString(key));
            }

            return i;
        } else {
            return makeDefaultIntent();
        }
    }

    /**
     * Only these four names are mapped; any other throws, which finishAuthorised catches.
     */
    private Class<?> getActivityClass(String activityName) {
        if(activityName.equals("news"))
            return NewsActivity.class;
        else if(activityName.equals("live_price"))
            return LivePriceActivity.class;
        else if(activityName.equals("price"))
            return PricesActivity.class;
        else if(activityName.equals("events"))
            return EventsActivity.class;

        throw new RuntimeException("Unexpected Activity Name");
    }

    private Intent makeDefaultIntent() {
        return new Intent(SignInActivity.this, NewsActivity.class);
    }

    /**
     * If the token cannot be fetched, the failure is only logged and the server does not receive a
     * token.
     */
    private void sendRegID(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(LOG_TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(LOG_TAG, "Firebase ID received");

                        new SendRegIDAsyncTask(token).execute();
                    }
                });
    }

    /* AsyncTasks */

    private class SendRegIDAsyncTask  extends android.os.AsyncTask<Void, Void, Void> {
        private String regId;

        SendRegIDAsyncTask(String id){
            regId = id;
        }

        /**
         * Runs the controller on the background thread; its reply is not examined.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(LOG_TAG, "Sending log");
            SendRegIDController controller = new SendRegIDController(uid, regId);
            controller.communicate();
            return null;
        }
    }

    /**
     * Both overrides that take a reply cast it to AuthoriseData, so the controller built here must
     * produce that type.
     */
    private class AuthoriseAsyncTask extends BaseActivity.AsyncTask {

        private final String idToken;

        public AuthoriseAsyncTask(String idToken_) {
            idToken = idToken_;
        }

        @Override
        protected BaseCommunicationController ConstructController() {
            return new AuthoriseController(idToken);
        }

        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            Log.d(LOG_TAG, "AuthoriseAsyncTask: onPostExecute: run main activity");
            AuthoriseController.AuthoriseData d = (AuthoriseController.AuthoriseData)data;
            // true stores the new uid so later launches skip Google sign-in.
            finishAuthorised(d.uid, true);
        }

        @Override
        protected void processMsg(BaseCommunicationController.BaseData d) {
            AuthoriseController.AuthoriseData data = (AuthoriseController.AuthoriseData)d;
            // A user unknown to the server is sent to SignUpActivity with the same ID token while
            // this activity stays open; other error codes go to the base handling.
            if(data.getErrCode() == AuthoriseController.AuthoriseData.ERR_CODE_USER_NOT_FOUND) {
                Log.d(LOG_TAG, "AuthoriseAsyncTask: onPostExecute: run sign up activity");
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                intent.putExtra("idToken", idToken);
                startActivity(intent);
            }
            else
                super.processMsg(d);
        }

        @Override
        protected MaterialDialog.SingleButtonCallback getOnPositiveCallback() {
            // Pressing the positive button closes the sign-in activity.
            return (new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
        }
    }
}
