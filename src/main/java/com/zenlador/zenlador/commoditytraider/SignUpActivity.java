/*
 * Registration screen: a form with name, email, country, role and year of birth is checked for
 * blanks and placeholder choices, then sent with the sign-in ID token through RegisterAsyncTask.
 * When the task ends without a server error, the uid from the reply opens NewsActivity and the
 * form closes. The token from the launching intent reaches the task only through the button
 * listener, which stores it in the activity's idToken field.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlador.zenlador.commoditytraider.CommunicationController.BaseCommunicationController;
import com.zenlador.zenlador.commoditytraider.CommunicationController.RegisterController;

import java.util.ArrayList;

public class SignUpActivity extends BaseActivity {
    private static final String LOG_TAG = "SignUpActivity";

    /**
     * Set when the button listener is built in onCreate and read by RegisterAsyncTask.
     */
    private String idToken;

    private class ButtonNextOnClickListener implements View.OnClickListener {

        public ButtonNextOnClickListener(String idToken) {
            // Writes the outer activity's field, not a listener field, so the token is in place
            // before any click can start a task.
            SignUpActivity.this.idToken = idToken;

        }

        @Override
        public void onClick(View v) {
            boolean fieldLost = false;
            String name;
            String email;
            int countryId;
            int roleId;
            int yearId;
            name = ((EditText) findViewById(R.id.nameEditText)).
                    getText().toString();
            email = ((EditText) findViewById(R.id.emailEditText)).
                    getText().toString();
            countryId = ((Spinner) SignUpActivity.this.findViewById(
                    R.id.countrySpinner)).getSelectedItemPosition();
            roleId = ((Spinner) SignUpActivity.this.findViewById(
                    R.id.rolesSpinner)).getSelectedItemPosition();
            yearId = ((Spinner) SignUpActivity.this.findViewById(
                    R.id.yearOfBirthSpinner)).getSelectedItemPosition();
            // Position 0 of each spinner counts as "nothing chosen"; for the year spinner that is
            // the sign_up_select entry added in onCreate. A blank text field or an unchosen
            // spinner shows the error dialog and sends nothing.
            if (name.isEmpty() || countryId == 0 || roleId == 0 ||
                    yearId == 0 || email.isEmpty()) {
                fieldLost = true;
            } else {
                fieldLost = false;
            }

            if (!fieldLost) {
                // The task rereads the fields itself; this check only decides whether it starts.
                new RegisterAsyncTask().execute();
            } else {
                new MaterialDialog.Builder(SignUpActivity.this)
                        .title(R.string.alert_error)
                        .content(R.string.sign_up_lost_field)
                        .positiveText(R.string.dialog_ok)
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createBase(R.layout.activity_sign_up,
                getResources().getString(R.string.sign_up_header));
        Log.d(LOG_TAG, "SignUpActivity created");

        final Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent.
        String idToken = intent.getStringExtra("idToken");
        View buttonNext = findViewById(R.id.buttonRegister);
        buttonNext.setOnClickListener(new ButtonNextOnClickListener(idToken));

        LayoutUtils.initSpinner(this, R.id.countrySpinner,
                R.array.sign_up_countries, true);
        LayoutUtils.initSpinner(this, R.id.rolesSpinner,
                R.array.sign_up_roles, true);

        // Item 0 is the placeholder, followed by years counting down from 2016 to 1900: 117 years
        // and 118 items, so spinner position 1 means 2016.
        ArrayList<String> yearList = new ArrayList<String>();
        yearList.add(getResources().getString(
                R.string.sign_up_select));
        for (int i = 2016; i >= 1900; i--)
            yearList.add(String.valueOf(i));
        String[] yearArray = new String[yearList.size()];
        // toArray fills the presized array, giving the String[] form passed to initSpinner here.
        yearArray = yearList.toArray(yearArray);

        LayoutUtils.initSpinner(this, R.id.yearOfBirthSpinner,
                yearArray, true);

    }

    /**
     * Sends the form as a registration request and, on a usable reply, moves on to the news
     * screen.
     */
    private class RegisterAsyncTask extends AsyncTask {

        /**
         * Construct a new registration controller from the form fields.
         *
         * @return registration controller.
         */
        @Override
        protected BaseCommunicationController ConstructController() {
            String name;
            String email;
            String yearOfBirth;
            String country;
            String role;
            name = ((EditText) findViewById(R.id.nameEditText)).
                                                getText().toString();
            email = ((EditText) findViewById(R.id.emailEditText)).
                                                getText().toString();
            // Sends the selected items' text, not their positions: the year goes as its string,
            // and country and role as their displayed labels.
            yearOfBirth = ((Spinner) SignUpActivity.this.findViewById(
                    R.id.yearOfBirthSpinner)).getSelectedItem().toString();
            country = ((Spinner) SignUpActivity.this.findViewById(
                    R.id.countrySpinner)).getSelectedItem().toString();
            role = ((Spinner) SignUpActivity.this.findViewById(
                    R.id.rolesSpinner)).getSelectedItem().toString();

            return new RegisterController(idToken, name, email,
                    yearOfBirth, country, role);
        }

        /**
         * Invoked when execution is finished without server errors.
         *
         * @param data received server data.
         */
        @Override
        protected void onPostExecuteImpl(BaseCommunicationController.BaseData data) {
            Log.d(LOG_TAG, "onPostExecute: Run main activity");
            Intent intent = new Intent(SignUpActivity.this, NewsActivity.class);
            // The cast expects the reply object to be a RegisterController.RegisterData; its uid
            // becomes the "id" extra.
            intent.putExtra("id", ((RegisterController.RegisterData) data).uid);

            startActivity(intent);
            Log.d(LOG_TAG, "onPostExecute: Finish activity");
            // Finishing removes the sign-up screen, so going back does not return to the form.
            finish();
        }
    }
}
