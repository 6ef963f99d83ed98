/*
 * Keeps a single logged-in flag in a private SharedPreferences file. setLogin writes the flag and
 * isLoggedIn reads it, returning false if it was never set.
 */
package com.garrozo.garrozo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "GarrozoLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static String TAG = SessionManager.class.getSimpleName();

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created per instance and reused by every setLogin call on that instance.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

        // commit writes synchronously and returns only after the value is stored, so later reads
        // through any SessionManager see the new flag.
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
