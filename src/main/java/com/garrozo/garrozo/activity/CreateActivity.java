/*
 * Lets the user write a post, pick where it goes, and then either open ScheduleActivity or send
 * the post at once. On creation it shows any captured image and fetches the user's accounts and
 * groups from the server into two lists. Radio buttons choose accounts or a group. State is shared
 * with ScheduleActivity through static fields on MainActivity: new_message, capturedBitmap,
 * selected_type, selected_group and selected_accounts. So onCreate must publish the text field
 * before either send path reads it. Sending now posts the text, an optional PNG image and the
 * destination, with the present minute as both times and a Bearer token header.
 */
package com.garrozo.garrozo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garrozo.garrozo.MainActivity;
import com.garrozo.garrozo.R;
import com.garrozo.garrozo.adapters.AccountsAdapter;
import com.garrozo.garrozo.adapters.GroupsAdapter;
import com.garrozo.garrozo.app.AppConfig;
import com.garrozo.garrozo.app.AppController;
import com.garrozo.garrozo.helper.AccountsList;
import com.garrozo.garrozo.helper.GroupsList;
import com.garrozo.garrozo.helper.SQLiteHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page is the CreateActivity
 *
 */
public class CreateActivity extends AppCompatActivity {
    
    // Progress dialog request
    private ProgressDialog pDialog;

    /**
     * Created in onCreate to read the access token for the GET requests. Each share-now click
     * replaces it with a new handler.
     */
    private SQLiteHandler db;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen before super.onCreate and before the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        pDialog = new ProgressDialog(this);
        // The back button cannot close the sending dialog; only hideDialog closes it.
        pDialog.setCancelable(false);     
        
        // capturedBitmap is a static field on MainActivity, so the image survives across screens.
        // When it is null, the image view keeps the visibility set in the layout.
        if (MainActivity.capturedBitmap != null) {
            
            ImageView img = (ImageView) this.findViewById(R.id.captured_image);
            img.setVisibility(View.VISIBLE);
            img.setImageBitmap(MainActivity.capturedBitmap);

        }

        // compose works as a one-shot flag. A positive value clears the text box, and resetting it
        // to 0 means a later creation of this screen keeps the text unless compose is set again.
        if (MainActivity.compose > 0) {

            EditText et = (EditText) this.findViewById(R.id.new_post);
            et.getText().clear();
            MainActivity.compose = 0;

        }

        final EditText new_post = (EditText) this.findViewById(R.id.new_post);

        // The field itself is shared, not a copy of its text. ScheduleActivity and the share-now
        // handler read the text at send time, so edits made up to the click are sent.
        MainActivity.new_message = new_post;

        // The user's accounts and groups, read from the server
        final List<AccountsList> accountsLists = new ArrayList<>();
        // Both lists start empty, and each adapter holds its own list. The response callbacks
        // append to these same objects and then call notifyDataSetChanged so the rows appear.
        final List<GroupsList> groupsLists = new ArrayList<>();
        // AccountsAdapter and GroupsAdapter get this activity as a context.
        final AccountsAdapter accountsAdapter = new AccountsAdapter(accountsLists, this);
        final GroupsAdapter groupsAdapter = new GroupsAdapter(groupsLists, this);

        final RecyclerView accounts = (RecyclerView) this.findViewById(R.id.accounts);
        // Each RecyclerView needs a layout manager, or it draws no rows.
        accounts.setLayoutManager(new LinearLayoutManager(this));
        accounts.setAdapter(accountsAdapter);

        final RecyclerView groups = (RecyclerView) this.findViewById(R.id.groups);
        groups.setLayoutManager(new LinearLayoutManager(this));
        groups.setAdapter(groupsAdapter);

        // Post to accounts (selected_type 0) or to a group (selected_type 1), with the matching list
        RadioGroup post_to = (RadioGroup) this.findViewById(R.id.post_to);
        // A checked id equal to post_to_group gives selected_type 1, and any other id gives 0.
        // Only the list that matches the type stays visible; the other is set to GONE, so it takes
        // no space.
        post_to.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MainActivity.selected_type = (checkedId == R.id.post_to_group) ? 1 : 0;
                accounts.setVisibility(MainActivity.selected_type == 0 ? View.VISIBLE : View.GONE);
                groups.setVisibility(MainActivity.selected_type == 1 ? View.VISIBLE : View.GONE);
            }
        });
        // Restores the stored choice on entry. For example, if selected_type is still 1 from an
        // earlier visit, the group button is checked and the accounts list is hidden. The listener
        // runs when this changes the checked button.
        post_to.check(MainActivity.selected_type == 1 ? R.id.post_to_group : R.id.post_to_accounts);

        db = new SQLiteHandler(this);
        // getUserDetails returns a HashMap, so a missing token key gives null, and the query
        // string becomes "?access_token=null".
        String user_access_token = "?access_token=" + db.getUserDetails().get("access_token");

        // Shared by both GET requests. A failed request is only printed, and its list stays empty.
        Response.ErrorListener printError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Response: " + error.toString());
            }
        };

        // The token goes in the URL query for these reads. The create-post requests send it as an
        // Authorization header instead.
        StringRequest accountsRequest = new StringRequest(Request.Method.GET, AppConfig.EPT_URL + AppConfig.EPT_READ_ACCOUNTS + user_access_token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must be a JSON object with an "accounts" array. A
                            // missing key or a wrong type throws JSONException, which is only
                            // printed, so the list may stay empty.
                            JSONArray list = new JSONObject(response).getJSONArray("accounts");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject account = list.getJSONObject(i);
                                // Each array element gives one AccountsList built from network_id
                                // (an int), network_name and user_name.
                                accountsLists.add(new AccountsList(account.getInt("network_id"), account.getString("network_name"), account.getString("user_name")));
                            }
                            accountsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, printError);

        StringRequest groupsRequest = new StringRequest(Request.Method.GET, AppConfig.EPT_URL + AppConfig.EPT_READ_GROUPS + user_access_token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same handling as the accounts response, but it reads the "groups"
                            // array.
                            JSONArray list = new JSONObject(response).getJSONArray("groups");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject group = list.getJSONObject(i);
                                // Each element needs an int list_id and a name.
                                groupsLists.add(new GroupsList(group.getInt("list_id"), group.getString("name")));
                            }
                            groupsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, printError);

        // The two requests are queued together and run independently. Either callback may arrive
        // first, and each one updates only its own adapter.
        AppController.getInstance().addToRequestQueue(accountsRequest, "accounts");
        AppController.getInstance().addToRequestQueue(groupsRequest, "groups");

        // This button only checks the input and opens ScheduleActivity, which does the sending.
        // The rules match those of share now, but no dialog is shown.
        Button schedule_button = (Button) this.findViewById(R.id.schedule);

        schedule_button.setOnClickListener(
                new View.OnClickListener() {
                    
                    public void onClick(View view) {

                        // Text of fewer than 5 characters is rejected, counting spaces. For
                        // example, "Hi!!" (4) is refused and "Hello" (5) passes.
                        if (new_post.getText().toString().length() < 5) {
                            
                            CharSequence text = CreateActivity.this.getApplicationContext().getString(R.string.post_too_short);
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(CreateActivity.this.getApplicationContext(), text, duration);
                            toast.show();
                            
                        } else if (MainActivity.selected_type == 1 ) {
                            
                            // A selected_group of 0 or less counts as no group chosen.
                            if (MainActivity.selected_group < 1) {

                                CharSequence text = CreateActivity.this.getApplicationContext().getString(R.string.please_select_a_group);
                                int duration = Toast.LENGTH_LONG;
                                Toast toast = Toast.makeText(CreateActivity.this.getApplicationContext(), text, duration);
                                toast.show();

                            } else {

                                // No extras are put on the intent; ScheduleActivity reads the
                                // message, image and destination from the static fields on
                                // MainActivity.
                                Intent mIntent = new Intent(view.getContext(), ScheduleActivity.class);
                                CreateActivity.this.startActivity(mIntent);

                            }
                            
                        } else {

                            // In accounts mode, at least one entry must be in selected_accounts.
                            if (MainActivity.selected_accounts.size() < 1) {

                                CharSequence text = CreateActivity.this.getApplicationContext().getString(R.string.please_select_one_account);
                                int duration = Toast.LENGTH_LONG;
                                Toast toast = Toast.makeText(CreateActivity.this.getApplicationContext(), text, duration);
                                toast.show();

                            } else {

                                Intent mIntent = new Intent(view.getContext(), ScheduleActivity.class);
                                CreateActivity.this.startActivity(mIntent);

                            }
                            
                        }

                    }
                }
        );

        // Share now
        Button share_now = (Button) this.findViewById(R.id.share_now);


        // Set share now click
        share_now.setOnClickListener(

                new View.OnClickListener() {
                    
                    // Sends the post immediately. The dialog is shown before validation, so every
                    // rejecting branch below must call hideDialog, or the non-cancelable dialog
                    // stays up.
                    public void onClick(View view) {

                        // Show sending dialog
                        pDialog.setMessage(CreateActivity.this.getApplicationContext().getString(R.string.sending));
                        showDialog();

                        // Uses the same 5-character minimum as the schedule button.
                        if (new_post.getText().toString().length() < 5) {

                            hideDialog();
                            CharSequence text = CreateActivity.this.getApplicationContext().getString(R.string.post_too_short);
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(CreateActivity.this.getApplicationContext(), text, duration);
                            toast.show();

                        } else if (MainActivity.selected_type == 1 ) {

                            // In group mode, a group must be chosen before anything is built or
                            // sent.
                            if (MainActivity.selected_group < 1) {

                                hideDialog();
                                CharSequence text = CreateActivity.this.getApplicationContext().getString(R.string.please_select_a_group);
                                int duration = Toast.LENGTH_LONG;
                                Toast toast = Toast.makeText(CreateActivity.this.getApplicationContext(), text, duration);
                                toast.show();

                            } else {

                                // Get present date and time
                                Time now = new Time(Time.getCurrentTimezone());
                                // Reads the device clock in the device's current time zone.
                                now.setToNow();

                                int day = now.monthDay;
                                // Time.month counts from 0, so January is 0, and 1 is added to get
                                // the calendar month.
                                int month = now.month + 1;
                                int year = now.year;
                                int hours = now.hour;
                                int minutes = now.minute;
                                String sDay = "";
                                String sMonth = "";
                                String sHours = "";
                                String sMinutes = "";

                                String current_time;
                                String date_time;

                                // Zero-pad the date parts
                                sMonth = (month < 10) ? "0" + month : String.valueOf(month);
                                // Pads each part to two digits. For example, month 3, day 9, hours
                                // 14 and minutes 7 become "03", "09", "14" and "07".
                                sDay = (day < 10) ? "0" + day : String.valueOf(day);
                                sHours = (hours < 10) ? "0" + hours: String.valueOf(hours);
                                sMinutes = (minutes < 10) ? "0" + minutes: String.valueOf(minutes);

                                // Both times are the present moment
                                current_time = String.valueOf(year) + "-"  + sMonth + "-" + sDay + " " + sHours + ":" + sMinutes + ":00";
                                // Both strings hold the same present minute with seconds fixed at
                                // ":00", for example "-03-09 14:07:00" after the year.
                                // ScheduleActivity instead takes datetime from its pickers.
                                date_time = String.valueOf(year) + "-"  + sMonth + "-" + sDay + " " + sHours + ":" + sMinutes + ":00";

                                // Get message and image
                                final String message = MainActivity.new_message.getText().toString();
                                String encodedImage = null;

                                // The image is sent only when a bitmap was captured. It is encoded
                                // as a PNG, which ignores the quality value of 100.
                                if (MainActivity.capturedBitmap != null) {

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    MainActivity.capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] imageBytes = baos.toByteArray();

                                    // Base64.DEFAULT breaks the encoded text into lines.
                                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                }

                                // Copied into a final variable so that getParams in the anonymous
                                // request class can capture it.
                                final String image = encodedImage;

                                // Instantiating user db
                                db = new SQLiteHandler(view.getContext());

                                // Getting user data
                                HashMap<String, String> user = db.getUserDetails();

                                // A missing token key gives null here, which getHeaders turns into
                                // "Bearer null".
                                final String access_token = user.get("access_token");

                                // Build the post request
                                StringRequest request = new StringRequest(Request.Method.POST, AppConfig.EPT_URL + AppConfig.EPT_CREATE_POST,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Hide dialog
                                                hideDialog();

                                                try {
                                                    JSONObject jObj = new JSONObject(response);
                                                    // A missing "success" or "message" key throws
                                                    // JSONException and shows the generic error toast
                                                    // instead.
                                                    Boolean success = jObj.getBoolean("success");
                                                    String msg = jObj.getString("message");

                                                    // A true "success" shows the server's message. A
                                                    // separate thread then waits 3500 ms, leaving the
                                                    // toast on screen, and starts MainActivity. This
                                                    // activity is never finished here.
                                                    if (success) {

                                                        Toast.makeText(CreateActivity.this, msg, Toast.LENGTH_LONG).show();
                                                        // Set new intent
                                                        final Intent intent = new Intent(CreateActivity.this, MainActivity.class);
                                                        // Load dashboard page
                                                        Thread timer = new Thread(){

                                                            public void run() {

                                                                try {

                                                                    sleep(3500);
                                                                    CreateActivity.this.startActivity(intent);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        timer.start();

                                                    } else {

                                                        // A false "success" shows the server's message, and
                                                        // the user stays here with the text intact.
                                                        Toast.makeText(CreateActivity.this, msg, Toast.LENGTH_LONG).show();

                                                    }


                                                } catch (JSONException e) {

                                                    // Reached when the response is not JSON or lacks a
                                                    // key.
                                                    String text = CreateActivity.this.getApplicationContext().getString(R.string.error_occurred);
                                                    Toast.makeText(CreateActivity.this, text, Toast.LENGTH_LONG).show();

                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    // Network and HTTP failures close the dialog and say so; the
                                    // user stays on this screen with the text intact.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Hide dialog
                                        hideDialog();

                                        System.out.println("Response: " + error.toString());
                                        // The string resource id is passed directly to
                                        // Toast.makeText.
                                        Toast.makeText(CreateActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                                    }
                                }) {
                                    /**
                                     * Passing user parameters to our server
                                     */
                                    @Override
                                    protected Map<String, String> getParams() {

                                        // Set post request
                                        Map<String, String> params = new HashMap<>();

                                        // The keys body, datetime and current_time are always
                                        // sent. The image key is sent only when there is one.
                                        params.put("body", message);
                                        params.put("datetime", date_time);
                                        params.put("current_time", current_time);

                                        if (image != null) {

                                            params.put("image", image);

                                        }

                                        // Only one of category or accounts is sent, depending on
                                        // the type read here.
                                        if (MainActivity.selected_type == 1) {

                                            params.put("category", Integer.toString(MainActivity.selected_group));

                                        } else {

                                            // The selection is sent in its toString() form.
                                            params.put("accounts", MainActivity.selected_accounts.toString());

                                        }

                                        return params;

                                    }


                                    @Override
                                    public Map<String,String> getHeaders() throws AuthFailureError {

                                        Map<String,String> params = new HashMap<>();
                                        // The token captured at click time is sent as a Bearer
                                        // credential.
                                        params.put("Authorization", "Bearer " + access_token);

                                        return params;

                                    }

                                };

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(request, "schedule_post");

                            }

                        } else {

                            // In accounts mode, an empty selection is rejected, and the dialog is
                            // hidden before the toast.
                            if (MainActivity.selected_accounts.size() < 1) {

                                hideDialog();
                                CharSequence text = CreateActivity.this.getApplicationContext().getString(R.string.please_select_one_account);
                                int duration = Toast.LENGTH_LONG;
                                Toast toast = Toast.makeText(CreateActivity.this.getApplicationContext(), text, duration);
                                toast.show();

                            } else {

                                // Get present date and time
                                Time now = new Time(Time.getCurrentTimezone());
                                // From here on, this branch repeats the group branch step by step.
                                // Only the destination read in getParams differs.
                                now.setToNow();

                                int day = now.monthDay;
                                // The month is 0-based, so 1 is added.
                                int month = now.month + 1;
                                int year = now.year;
                                int hours = now.hour;
                                int minutes = now.minute;
                                String sDay = "";
                                String sMonth = "";
                                String sHours = "";
                                String sMinutes = "";

                                String current_time;
                                String date_time;

                                // Zero-pad the date parts
                                sMonth = (month < 10) ? "0" + month : String.valueOf(month);
                                // Each part is padded to two digits, as in the group branch.
                                sDay = (day < 10) ? "0" + day : String.valueOf(day);
                                sHours = (hours < 10) ? "0" + hours: String.valueOf(hours);
                                sMinutes = (minutes < 10) ? "0" + minutes: String.valueOf(minutes);

                                // Both times are the present moment
                                current_time = String.valueOf(year) + "-"  + sMonth + "-" + sDay + " " + sHours + ":" + sMinutes + ":00";
                                // datetime equals current_time, so the post carries the present
                                // minute.
                                date_time = String.valueOf(year) + "-"  + sMonth + "-" + sDay + " " + sHours + ":" + sMinutes + ":00";

                                // Get message and image
                                final String message = MainActivity.new_message.getText().toString();
                                String encodedImage = null;

                                if (MainActivity.capturedBitmap != null) {

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The captured bitmap, if any, is turned into PNG bytes and
                                    // then Base64.
                                    MainActivity.capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] imageBytes = baos.toByteArray();

                                    encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                }

                                final String image = encodedImage;

                                // Instantiating user db
                                db = new SQLiteHandler(view.getContext());

                                // Getting user data
                                HashMap<String, String> user = db.getUserDetails();

                                // The token is read now and captured for getHeaders.
                                final String access_token = user.get("access_token");

                                // Build the post request
                                StringRequest request = new StringRequest(Request.Method.POST, AppConfig.EPT_URL + AppConfig.EPT_CREATE_POST,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Hide dialog
                                                hideDialog();

                                                try {
                                                    JSONObject jObj = new JSONObject(response);
                                                    // On success the message shows and the app
                                                    // returns to MainActivity.
                                                    Boolean success = jObj.getBoolean("success");
                                                    String msg = jObj.getString("message");

                                                    // On success, MainActivity is started after a 3500
                                                    // ms wait on a separate thread.
                                                    if (success) {

                                                        Toast.makeText(CreateActivity.this, msg, Toast.LENGTH_LONG).show();
                                                        // Set new intent
                                                        final Intent intent = new Intent(CreateActivity.this, MainActivity.class);
                                                        // Load dashboard page
                                                        Thread timer = new Thread(){

                                                            public void run() {

                                                                try {

                                                                    sleep(3500);
                                                                    CreateActivity.this.startActivity(intent);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        timer.start();

                                                    } else {

                                                        // A server-reported failure keeps the user on this
                                                        // screen.
                                                        Toast.makeText(CreateActivity.this, msg, Toast.LENGTH_LONG).show();

                                                    }


                                                } catch (JSONException e) {

                                                    // Unparsable responses fall back to a generic error
                                                    // toast.
                                                    String text = CreateActivity.this.getApplicationContext().getString(R.string.error_occurred);
                                                    Toast.makeText(CreateActivity.this, text, Toast.LENGTH_LONG).show();

                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    // Failures close the dialog, log and tell the user.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Hide dialog
                                        hideDialog();

                                        System.out.println("Response: " + error.toString());
                                        Toast.makeText(CreateActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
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

                                        if (image != null) {

                                            params.put("image", image);

                                        }

                                        if (MainActivity.selected_type == 1) {

                                            params.put("category", Integer.toString(MainActivity.selected_group));

                                        } else {

                                            // The account selection is sent as its toString()
                                            // text.
                                            params.put("accounts", MainActivity.selected_accounts.toString());

                                        }

                                        return params;

                                    }


                                    @Override
                                    public Map<String,String> getHeaders() throws AuthFailureError {

                                        Map<String,String> params = new HashMap<>();
                                        // The Authorization header carries the captured token.
                                        params.put("Authorization", "Bearer " + access_token);

                                        return params;

                                    }

                                };

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(request, "schedule_post");

                            }

                        }

                    }
                }
        );

    }
    
    /**
     * Show dialog request
     */
    private void showDialog() {
        // The dialog is shown only if it is not already showing, so repeated calls do nothing
        // more.
        if (!pDialog.isShowing())
            pDialog.show();
    }
 
    /**
     * Hide dialog request
     */
    private void hideDialog() {
        // The dialog is dismissed only if it is showing. The validation branches and both response
        // listeners all call this.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    
}
