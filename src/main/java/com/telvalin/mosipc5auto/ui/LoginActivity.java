package com.telvalin.mosipc5auto.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.asynctasks.LoginAsyncTask;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

/**
 * Takes the account's username and password and provisions it through LoginAsyncTask, which
 * opens Home on success. Empty fields, no network or a refusal keep the user here with a message.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText usernameEditText, passwordEditText;
    public Button loginButton;
    public PreferenceProvider preferenceProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferenceProvider = new PreferenceProvider(this);

        usernameEditText = (EditText) findViewById(R.id.login_username_edt);
        passwordEditText = (EditText) findViewById(R.id.login_password_edt);
        loginButton = (Button) findViewById(R.id.login_button);

        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button: {
                String username = usernameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString();

                if (username.length() == 0) {
                    Toast.makeText(this, R.string.enter_username, Toast.LENGTH_SHORT).show();
                } else if (password.trim().length() == 0) {
                    Toast.makeText(this, R.string.enter_password, Toast.LENGTH_SHORT).show();
                } else if (!MethodHelper.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    // The stored credentials (none on a first login) tell the task whether
                    // another account is replacing the current one.
                    new LoginAsyncTask(this, username, password, preferenceProvider.getStringValue("username"),
                            preferenceProvider.getStringValue("password"), true).execute();
                }
            }
            break;
        }
    }
}
