/*
 * Stores the logged-in user's session data in the app's default SharedPreferences. The data is the
 * login flag, the user id, a details string, the name parts, the picture, the email and the mobile
 * number, each under a fixed key. One instance is created lazily through a holder class. The
 * preferences object is captured on the first getInstance call, so every accessor needs that call
 * to have happened first. Setters write with apply, which updates the in-memory value at once and
 * saves to disk in the background.
 */
package com.fenretec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

/**
 * Helper class for share preference.
 */

public class PreferenceHelper {

    /**
     * Preference keys; the user id key is the same text as Constants.KEY_USER_ID, but the two
     * constants are separate.
     */
    private static final String PREF_LOGIN_SUCCESS = "PREF_LOGIN_SUCCESS";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_USER_DETAILS = "PREF_USER_DETAILS";
    private static final String PREF_USER_NAME = "PREF_USER_NAME";
    private static final String PREF_USER_FNAME = "PREF_USER_FNAME";
    private static final String PREF_USER_LNAME = "PREF_USER_LNAME";
    private static final String PREF_PROFILE_PIC = "PREF_PIC";
    private static final String PREF_USER_EMAIL = "PREF_USER_EMAIL";
    private static final String PREF_USER_MOBILE = "PREF_USER_MOBILE";

    /**
     * Shared by every caller and set only once, from the context given to the first getInstance
     * call.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Later contexts are ignored once the preferences are set. Holder.INSTANCE is created on first
     * access, and class initialisation ensures that happens only once.
     */
    public static PreferenceHelper getInstance(Context mContext) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        return Holder.INSTANCE;
    }

    public void setPrefUserId(String data) {
        // Logs the id through Timber at error priority on every set, and the getter logs it on
        // every read.
        Timber.e("SET: User Id : " + data);
        sharedPreferences.edit().putString(PREF_USER_ID, data).apply();
    }

    public String getPrefUserId() {
        Timber.e("GET: User Id : " + sharedPreferences.getString(PREF_USER_ID, ""));
        return sharedPreferences.getString(PREF_USER_ID, "");
    }

    /**
     * Stays false until setLoginSuccess(true) is stored.
     */
    public boolean isLoginSuccess() {
        return sharedPreferences.getBoolean(PREF_LOGIN_SUCCESS, false);
    }

    public void setLoginSuccess(boolean isSuccess) {
        sharedPreferences.edit().putBoolean(PREF_LOGIN_SUCCESS, isSuccess).apply();
    }

    /**
     * Kept as one opaque string; this class does not parse it.
     */
    public void setUserDetails(String data) {
        sharedPreferences.edit().putString(PREF_USER_DETAILS, data).apply();
    }

    public String getUserDetails() {
        return sharedPreferences.getString(PREF_USER_DETAILS, "");
    }

    public String getPrefName() {
        return sharedPreferences.getString(PREF_USER_NAME, "");
    }

    public void setUserName(String data) {
        sharedPreferences.edit().putString(PREF_USER_NAME, data).apply();
    }

    public String getPrefFirstName() {

        return sharedPreferences.getString(PREF_USER_FNAME, "");

    }

    public void setUserFirstName(String data) {
        sharedPreferences.edit().putString(PREF_USER_FNAME, data).apply();
    }

    public String getPrefLastName() {

        return sharedPreferences.getString(PREF_USER_LNAME, "");
    }

    public void setUserLastName(String data) {
        sharedPreferences.edit().putString(PREF_USER_LNAME, data).apply();
    }

    public String getPrefProfilePic() {

        return sharedPreferences.getString(PREF_PROFILE_PIC, "");
    }

    public void setProfilePic(String data) {
        sharedPreferences.edit().putString(PREF_PROFILE_PIC, data).apply();
    }

    public String getPrefEmail() {

        return sharedPreferences.getString(PREF_USER_EMAIL, "");
    }

    public void setEmail(String data) {
        sharedPreferences.edit().putString(PREF_USER_EMAIL, data).apply();
    }

    public String getPrefMobile() {

        return sharedPreferences.getString(PREF_USER_MOBILE, "");
    }

    public void setMobile(String data) {
        sharedPreferences.edit().putString(PREF_USER_MOBILE, data).apply();
    }

    /**
     * Holder idiom: the JVM loads this class, and so builds INSTANCE, only when getInstance first
     * reads it.
     */
    private static class Holder {
        static final PreferenceHelper INSTANCE = new PreferenceHelper();
    }
}
