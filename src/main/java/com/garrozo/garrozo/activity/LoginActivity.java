/*
 * Lets a user sign in. onCreate sends a session that is already logged in straight to
 * MainActivity. Otherwise it wires the login button, which trims both fields and calls checkLogin
 * only when neither is empty. checkLogin posts the credentials as form fields through the app-wide
 * Volley queue, with a non-cancelable progress dialog shown until either callback runs. When the
 * JSON reply has success set to true, it stores the user and the returned access token in SQLite,
 * marks the session logged in and replaces itself with MainActivity; otherwise it shows the
 * server's message or a generic error.
 */
package com.garrozo.garrozo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.app.AppController;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.garrozo.garrozo.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page is the LoginActivity, the app's launcher
 *
 */
public class LoginActivity extends AppCompatActivity {

    // Progress dialog request
    private ProgressDialog pDialog;

    /**
     * Created only on the login path, after the logged-in check, and before the button can be
     * pressed, so checkLogin's callback always finds it set.
     */
    private SQLiteHandler db;

    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // session manager
        session = new SessionManager(getApplicationContext());

        // A logged-in user goes straight to the main screen
        if (session.isLoggedIn()) {

            // finish drops the login screen from the back stack, and return skips inflating a
            // layout and looking up views for an activity that is already closing.
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;

        }

        setContentView(R.layout.activity_login);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it and submit again while a request is in
        // flight; both response callbacks call hideDialog.
        pDialog.setCancelable(false);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        final EditText username = (EditText) this.findViewById(R.id.username);
        final EditText password = (EditText) this.findViewById(R.id.password);

        Button login_button = (Button) this.findViewById(R.id.btnLogin);

        login_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Trimmed, so a field holding only spaces counts as empty, and surrounding spaces
                // are never sent to the server.
                String name = username.getText().toString().trim();
                String pass = password.getText().toString().trim();

                if (name.isEmpty() || pass.isEmpty()) {

                    Toast.makeText(getApplicationContext(), R.string.please_enter_your_credentials, Toast.LENGTH_LONG).show();

                } else {

                    checkLogin(name, pass);

                }
            }
        });
    }

    /**
     * Sends the credentials to the server; on success the user and the access token are stored
     */
    private void checkLogin(final String username, final String password) {

        pDialog.setMessage(getString(R.string.logging_in));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.EPT_URL + AppConfig.EPT_LOGIN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Hidden before parsing, so a malformed body still leaves the dialog
                        // dismissed.
                        hideDialog();

                        try {

                            JSONObject jObj = new JSONObject(response);

                            // getBoolean throws JSONException when success is missing or not a
                            // boolean, which ends in the generic error toast below.
                            if (jObj.getBoolean("success")) {

                                // The stored username is the trimmed field value captured by this
                                // closure, not anything taken from the reply; a success reply
                                // without access_token throws here, before the session is marked
                                // logged in.
                                db.addUser(username, jObj.getString("access_token"));

                                // Set only after the user row exists, so a later launch that skips
                                // this screen finds a stored user and token.
                                session.setLogin(true);

                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();

                            } else {

                                Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {

                            Toast.makeText(getApplicationContext(), R.string.error_occurred, Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();

                // Volley routes HTTP error statuses here as well as connection failures, so both
                // produce this same message.
                Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley sends this map as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "login");
    }

    private void showDialog() {
        // The guards make showDialog and hideDialog safe to call twice in a row.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
