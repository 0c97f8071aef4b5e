package com.telvalin.mosipc5auto.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.notwork.IRepository;
import com.telvalin.mosipc5auto.notwork.RetrofitClient;
import com.telvalin.mosipc5auto.ui.Home;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

import retrofit2.Response;

/**
 * Provisions an account: posts the username and password to the provisioning server and stores
 * the SIP, chat and push settings it returns, and registers SIP with them. From the login screen
 * it then starts the SDK and opens Home; from More's refresh it only updates the stored settings.
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, JsonObject> {

    /**
     * Settings copied as they are from the server's reply into the preferences.
     */
    public static final String[] ACCOUNT_KEYS = new String[]{"sip_username", "sip_domain", "register_url",
            "chat_app_name", "chat_app_id", "chat_app_secret", "chat_device_id", "imlusername", "imlpassword"};

    public Context context;
    public String username, password;
    public String savedUsername, savedPassword;
    public boolean fromLoginScreen;
    public String errorMessage;
    public ProgressDialog progressDialog;

    /**
     * savedUsername and savedPassword are the credentials stored before this login (the same pair
     * on a refresh). fromLoginScreen is true when the login screen runs the task.
     */
    public LoginAsyncTask(Context context, String username, String password, String savedUsername, String savedPassword, boolean fromLoginScreen) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.savedUsername = savedUsername;
        this.savedPassword = savedPassword;
        this.fromLoginScreen = fromLoginScreen;
    }

    @Override
    public void onPreExecute() {
        if (fromLoginScreen) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.login_progress));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the account settings, or null with errorMessage set when the server refuses the
     * credentials or cannot be reached.
     */
    @Override
    public JsonObject doInBackground(Void... voids) {
        try {
            Response<JsonObject> response = RetrofitClient.getRestClient().create(IRepository.class)
                    .login(username, password).execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            // A refusal carries {"error": "..."}; anything else keeps the general message.
            errorMessage = context.getString(R.string.login_failed);
            if (response.errorBody() != null) {
                JsonObject error = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                if (error.has("error")) {
                    errorMessage = error.get("error").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.login_failed);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(JsonObject account) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (account == null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        PreferenceProvider preferenceProvider = new PreferenceProvider(context);
        // Another account than the stored one: the SDK is reset and the old account's contacts
        // and call logs are dropped when it starts again.
        if (savedUsername != null && savedPassword != null && savedUsername.length() > 0
                && savedPassword.length() > 0 && !savedUsername.equals(username)) {
            Constants.IS_ACCOUNT_SWITCHED = true;
        }

        preferenceProvider.setStringValue("username", username);
        preferenceProvider.setStringValue("password", password);
        for (String key : ACCOUNT_KEYS) {
            if (account.has(key) && !account.get(key).isJsonNull()) {
                preferenceProvider.setStringValue(key, account.get(key).getAsString());
            }
        }
        if (account.has("account_id") && !account.get("account_id").isJsonNull()) {
            preferenceProvider.setIntegerValue("account_id", account.get("account_id").getAsInt());
        }
        // SIP registers again at once with the settings just stored
        SipHelper.getInstance(context).login(context);

        if (fromLoginScreen) {
            MosipC5AutoApp.sdkRegistration();

            // A fresh task, so Back from Home does not return to login or to the Home of the
            // account logged in before.
            Intent homeIntent = new Intent(context, Home.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(homeIntent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            Toast.makeText(context, R.string.account_refreshed, Toast.LENGTH_SHORT).show();
        }
    }
}
