/*
 * Sends the post composed in CreateActivity at a date and time picked by the user. On a click it
 * reads the pickers and the device clock into two "yyyy-MM-dd HH:mm:00"-style strings. It takes
 * the text, image and destination from the static fields on MainActivity, and posts them to the
 * create-post endpoint with a Bearer token from the local database. It checks no input itself and
 * relies on CreateActivity's checks made before it opened this screen. On success it shows the
 * server's message and returns to MainActivity after 3500 ms.
 */
package com.garrozo.garrozo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.app.AppController;
import com.garrozo.garrozo.helper.SQLiteHandler;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page is the ScheduleActivity
 *
 */
public class ScheduleActivity extends AppCompatActivity {
    
    // Progress dialog request
    private ProgressDialog pDialog;

    /**
     * The pickers are kept as fields and read only when the send button is clicked.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;

    private SQLiteHandler db;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen before super.onCreate and before the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        pDialog = new ProgressDialog(this);
        // The back button cannot close the sending dialog; only hideDialog closes it.
        pDialog.setCancelable(false);

        datePicker = (DatePicker) this.findViewById(R.id.date_picker);
        timePicker = (TimePicker) this.findViewById(R.id.time_picker);

        Button schedule_send = (Button) this.findViewById(R.id.schedule_send);
        schedule_send.setOnClickListener(
                new View.OnClickListener() {
                    
                    // The dialog is shown first and closed by either response listener. No check
                    // here stops the send.
                    public void onClick(View view) {

                        // Show sending dialog
                        pDialog.setMessage(ScheduleActivity.this.getApplicationContext().getString(R.string.sending));
                        showDialog();

                        // Get date and time
                        int day = datePicker.getDayOfMonth();
                        // DatePicker months count from 0, so 1 is added.
                        int month = datePicker.getMonth() + 1;
                        int year = datePicker.getYear();
                        // TimePicker reports the hour from 0 to 23, even when it shows a 12-hour
                        // clock.
                        int hours = timePicker.getCurrentHour();
                        int minutes = timePicker.getCurrentMinute();
                        String sDay = "";
                        String sMonth = "";
                        String sHours = "";
                        String sMinutes = "";

                        // Zero-pad the date parts
                        sMonth = (month < 10) ? "0" + month : String.valueOf(month);
                        sDay = (day < 10) ? "0" + day : String.valueOf(day);
                        sHours = (hours < 10) ? "0" + hours: String.valueOf(hours);
                        sMinutes = (minutes < 10) ? "0" + minutes: String.valueOf(minutes);

                        // The picked moment is formatted with seconds fixed at ":00". For example,
                        // day 5, month index 11, hour 9 and minute 30 give "-12-05 09:30:00" after
                        // the year. Nothing checks that this is later than now.
                        final String date_time = String.valueOf(year) + "-"  + sMonth + "-" + sDay + " " + sHours + ":" + sMinutes + ":00";

                        // Get present date and time
                        Time now = new Time(Time.getCurrentTimezone());
                        now.setToNow();

                        // The same local variables are reused for the device's present time in its
                        // current time zone.
                        day = now.monthDay;
                        month = now.month + 1;
                        year = now.year;
                        hours = now.hour;
                        minutes = now.minute;
                        
                        // Zero-pad the date parts
                        sMonth = (month < 10) ? "0" + month : String.valueOf(month);
                        sDay = (day < 10) ? "0" + day : String.valueOf(day);
                        sHours = (hours < 10) ? "0" + hours: String.valueOf(hours);
                        sMinutes = (minutes < 10) ? "0" + minutes: String.valueOf(minutes);

                        // current_time uses the same format, so both strings can be compared field
                        // by field.
                        final String current_time = String.valueOf(year) + "-"  + sMonth + "-" + sDay + " " + sHours + ":" + sMinutes + ":00";
                        // The text comes from the EditText that CreateActivity published, and it
                        // is read at click time.
                        final String message = MainActivity.new_message.getText().toString();

                        String encodedImage = null;

                        // A captured bitmap is encoded as PNG and then Base64, as in
                        // CreateActivity.
                        if (MainActivity.capturedBitmap != null) {

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            MainActivity.capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] imageBytes = baos.toByteArray();

                            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                        }

                        // Copied into a final variable so that getParams can capture it.
                        final String image = encodedImage;

                        // Instantiating user db
                        db = new SQLiteHandler(view.getContext());

                        // Getting user data
                        HashMap<String, String> user = db.getUserDetails();

                        // A missing token key gives null, which becomes "Bearer null" in the
                        // header.
                        final String access_token = user.get("access_token");

                        // Build the post request
                        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.EPT_URL + AppConfig.EPT_CREATE_POST,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Hide dialog
                                        hideDialog();

                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // On success the message shows and the app returns to
                                            // MainActivity after the toast.
                                            Boolean success = jObj.getBoolean("success");
                                            String msg = jObj.getString("message");

                                            // "success" and "message" are both required. If either
                                            // is missing, the catch below shows the generic error.
                                            if (success) {

                                                Toast.makeText(ScheduleActivity.this, msg, Toast.LENGTH_LONG).show();
                                                // Set new intent
                                                final Intent intent = new Intent(ScheduleActivity.this, MainActivity.class);
                                                // Load dashboard page
                                                Thread timer = new Thread(){

                                                    public void run() {

                                                        try {

                                                            // Waits on a separate thread, leaving the toast
                                                            // visible, then starts MainActivity. This activity
                                                            // is not finished.
                                                            sleep(3500);
                                                            ScheduleActivity.this.startActivity(intent);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                timer.start();

                                            } else {

                                                // A server-reported failure keeps the user here,
                                                // with the pickers unchanged.
                                                Toast.makeText(ScheduleActivity.this, msg, Toast.LENGTH_LONG).show();

                                            }


                                        } catch (JSONException e) {

                                            String text = ScheduleActivity.this.getApplicationContext().getString(R.string.error_occurred);
                                            Toast.makeText(ScheduleActivity.this, text, Toast.LENGTH_LONG).show();

                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Hide dialog
                                hideDialog();

                                // Failures close the dialog, print the error and tell the user.
                                System.out.println("Response: " + error.toString());
                                Toast.makeText(ScheduleActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                            }
                        }) {
                            /**
                             * Passing user parameters to our server
                             */
                            @Override
                            protected Map<String, String> getParams() {

                                // Set post request
                                Map<String, String> params = new HashMap<>();

                                params.put("body", message);
                                params.put("datetime", date_time);
                                params.put("current_time", current_time);

                                // The image key is sent only when a bitmap exists.
                                if (image != null) {

                                    params.put("image", image);

                                }

                                // A group post sends category; otherwise the accounts selection is
                                // sent in its toString() form.
                                if (MainActivity.selected_type == 1) {

                                    params.put("category", Integer.toString(MainActivity.selected_group));

                                } else {

                                    params.put("accounts", MainActivity.selected_accounts.toString());

                                }

                                return params;

                            }


                            @Override
                            public Map<String,String> getHeaders() throws AuthFailureError {

                                Map<String,String> params = new HashMap<>();
                                // The token captured at click time is sent as a Bearer credential.
                                params.put("Authorization", "Bearer " + access_token);

                                return params;

                            }

                        };

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(strReq, "schedule_post");

                    }
                }
        );

    }
    
    /**
     * Show dialog request
     */
    private void showDialog() {
        // The dialog is shown only if it is not already showing.
        if (!pDialog.isShowing())
            pDialog.show();
    }
 
    /**
     * Hide dialog request
     */
    private void hideDialog() {
        // The dialog is dismissed only if it is showing, so both listeners can call this without
        // checking first.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    
}
