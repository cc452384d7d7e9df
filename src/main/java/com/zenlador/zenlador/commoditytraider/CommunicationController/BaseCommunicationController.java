/*
 * Sends one JSON request per controller to the server and wraps the JSON reply in a BaseData
 * object. A base constructor builds the request with uid and date, then the subclass constructor
 * adds its own fields. communicate posts the request to getServer() + action + "/", retries
 * reading the status with growing waits, and passes the reply to constructBaseData, which
 * subclasses override to return their own BaseData type. Network and HTTP failures become local
 * error replies with errcode -1. The nested AsyncTask runs the exchange in the background and
 * routes the result by msg_type.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import android.util.Log;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCommunicationController {
    protected static final String LOG_TAG = "Communication";

    String uid;
    String action;
    /**
     * Built once during construction; subclass constructors add their fields after super returns,
     * and communicate sends it as is.
     */
    JSONObject request;
    Calendar date;

    protected static final String ERRCODE_FIELD = "errcode";
    /**
     * CONNECTION_ERROR is produced locally by getHttpError and getIOError; the positive codes
     * match server values that AuthoriseData and GetLivePriceController also declare as their own
     * constants.
     */
    public static final class ErrCodes {
        public static final int CONNECTION_ERROR = -1;
        public static final int ERR_CODE_USER_NOT_FOUND = 5;
        public static final int USER_LIVE_DATA_NOT_FOUND = 11;

    }

    /**
     * An inner, non-static class, so each instance belongs to a controller; subclasses are created
     * in constructBaseData, and all parsing happens inside the constructor.
     */
    public class BaseData {
        protected static final String LOG_TAG = "CommunicationData";

        private static final String ERRCODE_FIELD = "errcode";
        private static final String MSG_FIELD = "msg";
        private static final String MSG_RU_FIELD = "msg_ru";
        private static final String MSG_TYPE_FIELD = "msg_type";

        public String msg;
        public String msgType;
        public int errCode;

        public int getErrCode() {
            return errCode;
        }

        BaseData(JSONObject response) {
            try {
                // errcode, msg and msg_type are required; a missing key throws a JSONException,
                // which is caught below.
                this.errCode = response.getInt(ERRCODE_FIELD);
                this.msg = response.getString(MSG_FIELD);
                // A non-empty msg_ru replaces msg only when the device's default locale language
                // is "ru"; otherwise msg is kept.
                if (response.has(MSG_RU_FIELD) &&
                        !response.getString(MSG_RU_FIELD).isEmpty()) {
                    String lang = Locale.getDefault().getLanguage();
                    if (lang.equals("ru")) this.msg =
                            response.getString(MSG_RU_FIELD);
                }
                this.msgType = response.getString(MSG_TYPE_FIELD);
                // The subclass hooks run from inside this superclass constructor, so a subclass
                // field with an initializer would be reset after the hook set it. For the same
                // reason, NewsData's date is not yet assigned when its parseResponse runs.
                if (errCode == 0) parseResponse(response);
                else parseError(response);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Bad response:");
                Log.e(LOG_TAG, e.getMessage());
                throw new ResponseParsingException(e);
            }
        }

        /**
         * Hooks for subclasses; both are empty here, so a plain BaseData reads only the common
         * fields.
         */
        protected void parseResponse(JSONObject response) throws JSONException {}

        protected void parseError(JSONObject response) throws JSONException {}

        class ResponseParsingException extends RuntimeException {
            ResponseParsingException(JSONException e) {
                super(e.getMessage());
            }
        }
    }

    public static final class MsgTypes {
        public static final String OK   = "ok";
        public static final String ERR  = "err";
        public static final String INFO = "info";
    }

    /**
     * Bounds of the status-read retry loop in sendRequest; the wait doubles from the lower bound
     * until it reaches the upper one.
     */
    private static final long MIN_RETRY_COOLDOWN = 250;  // ms
    private static final long MAX_RETRY_COOLDOWN = 8000; // ms
    protected BaseCommunicationController(String action) {
        init(null, action, Calendar.getInstance());
    }

    protected BaseCommunicationController(String uid, String action) {
        init(uid, action, Calendar.getInstance());
    }

    protected BaseCommunicationController(String uid, String action,
                                          Calendar date) {
        init(uid, action, date);
    }

    private void init(String uid, String action, Calendar date) {
        this.uid = uid;
        this.action = action;
        this.date = date;
        initRequest();
    }

    private void initRequest() {
        this.request = new JSONObject();
        JSONUtil.safePut(this.request, "uid", uid);

        JSONArray dateJSON = new JSONArray();
        dateJSON.put(date.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so January (0) is sent as 1, giving [year, month, day] in
        // ordinary numbering.
        dateJSON.put(date.get(Calendar.MONTH) + 1);
        dateJSON.put(date.get(Calendar.DAY_OF_MONTH));
        JSONUtil.safePut(this.request, "date", dateJSON);
    }


    protected BaseData constructBaseData(JSONObject response) {
        return new BaseData(response);
    }

    /**
     * Returns null when no reply object was produced or when the reply could not be parsed.
     * Otherwise it returns the data, whose errcode may still signal a failure, including the local
     * -1 errors.
     */
    public BaseData communicate() {
        JSONObject response = sendRequest(request, action);
        if (response == null) {
            return null;
        }
        BaseData data = null;
        try {
            data = constructBaseData(response);
        } catch (BaseData.ResponseParsingException e) {}
        /* Response passed to caller in As Is format */
        return data;
    }

    /**
     * Posts the request body as UTF-8 and returns the server's JSON or a synthetic error object.
     * It returns null for a bad URL, an unparsable body or an interrupted wait.
     */
    private static JSONObject sendRequest(JSONObject request, String action) {
        Log.d(LOG_TAG, "Sending request:");
        Log.d(LOG_TAG, request.toString());
        String urlStr = getServer() + action + "/";
        Log.d(LOG_TAG, "URL = " + urlStr);
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(request.toString());

            // Closing the writer flushes the buffered body to the stream before the status is
            // requested; otherwise buffered bytes would not be sent.
            writer.close();
            os.close();
            // Stays -1 if every attempt throws, and then reaches getHttpError as response_code -1.
            int responseCode = -1;
            long retryCooldown = MIN_RETRY_COOLDOWN;
            // Waits double from 250 ms: failed attempts sleep 250, 500, 1000, 2000 and 4000 ms.
            // The wait then reaches 8000 and the loop ends, so there are at most five attempts
            // over about 7.75 s of sleeping.
            while (retryCooldown < MAX_RETRY_COOLDOWN) {
                try {
                    responseCode = conn.getResponseCode();
                } catch(IOException exception) {
                    Log.d(LOG_TAG, "Retry request");
                    Thread.sleep(retryCooldown);
                    retryCooldown *= 2;
                    continue;
                }
                break;
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d(LOG_TAG, "sendRequest: reading responce");
                BufferedReader in=new BufferedReader(new
                        InputStreamReader(conn.getInputStream()));
                JSONObject response;
                try {
                    // Only the first line of the body is parsed, so the server's JSON has to
                    // arrive on one line.
                    response = new JSONObject(in.readLine());
                } finally {
                    // Runs even when parsing throws, so the reader and connection are released
                    // before the JSONException is handled below.
                    in.close();
                    conn.disconnect();
                }
                Log.d(LOG_TAG, "sendRequest: got responce:");
                Log.d(LOG_TAG, response.toString(4));
                return response;
            } else {
                Log.d(LOG_TAG, "responseCode is not OK, it's " + responseCode);
                return getHttpError(responseCode);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Bad url for request: " + urlStr);
        } catch (IOException e) {
            Log.d(LOG_TAG, "IO error while sending request: " + e.getMessage());
            return getIOError(e.getMessage());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "unable to create response JSON");
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Interrupted during retries");
        }
        // something went wrong
        return null;
    }

    /**
     * A non-200 status maps to errcode -1 and msg_type err, with the HTTP status kept under
     * response_code.
     */
    private static JSONObject getHttpError(int errorCode) {
        JSONObject error = new JSONObject();
        JSONUtil.safePut(error, ERRCODE_FIELD, ErrCodes.CONNECTION_ERROR);
        JSONUtil.safePut(error, BaseData.MSG_FIELD, "Connection failed");
        JSONUtil.safePut(error, BaseData.MSG_TYPE_FIELD, MsgTypes.ERR);
        JSONUtil.safePut(error, "response_code", errorCode);
        return error;
    }

    /**
     * Same shape as getHttpError, but without response_code and with a fixed user-facing message.
     */
    private static JSONObject getIOError(String message) {
        JSONObject error = new JSONObject();
        JSONUtil.safePut(error, ERRCODE_FIELD, ErrCodes.CONNECTION_ERROR);
        JSONUtil.safePut(error, BaseData.MSG_FIELD,
                "Не удалось связаться с сервером. " +
                "Проверьте подключение к сети Интернет.");
        JSONUtil.safePut(error, BaseData.MSG_TYPE_FIELD, MsgTypes.ERR);
        return error;
    }

    /**
     * The system property market.server points the app at another server, e.g. a local one.
     */
    protected static String getServer() {
        return System.getProperty("market.server", "https://market-server.example/");
    }

    /**
     * ConstructController runs in onPreExecute on the UI thread, communicate runs in
     * doInBackground, and the result is routed in onPostExecute.
     */
    public abstract static class AsyncTask
            extends android.os.AsyncTask<Void, Void, BaseData> {
        private BaseCommunicationController controller;

        abstract protected BaseCommunicationController ConstructController();

        @Override
        protected void onPreExecute() {
            controller = this.ConstructController();
        }

        @Override
        protected final BaseData doInBackground(Void... params) {
            // A null controller from ConstructController skips the request and ends up as
            // processMsg(null).
            if (controller == null) {
                return null;
            }
            return controller.communicate();
        }

        abstract protected void processMsg(BaseData data);

        abstract protected void onPostExecuteImpl(BaseData data);

        @Override
        protected void onPostExecute(BaseData data) {
            // Routing by msg_type: null data goes to processMsg only; "err" goes to processMsg
            // only; "info" goes to both, processMsg first; "ok" goes to onPostExecuteImpl only.
            if (data == null || !data.msgType.equals(MsgTypes.OK)) {
                processMsg(data);
            }
            if (data != null && !data.msgType.equals(MsgTypes.ERR)) {
                onPostExecuteImpl(data);
            }
        }
    }

    class RequestConstructionException extends RuntimeException {
        RequestConstructionException(JSONException e) {
            super(e.getMessage());
        }
    }
}
