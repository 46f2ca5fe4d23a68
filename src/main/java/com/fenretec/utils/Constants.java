/*
 * Holds the shared constants: the request code, the intent-extra key and form-field name strings,
 * media types, colours, progress-state keys and the network timeout.
 */
package com.fenretec.utils;

/**
 * Define application constants.
 */

public class Constants {

    //Request code
    public static final int REQUEST_ADD_TASK = 1;
    /**
     * The extra key's text does not match its constant name; change both the sender and the reader
     * of the extra together.
     */
    public static final String INTENT_EXTRA_TASK = "UpdateInvestment";
    /**
     * Media-type strings, one for plain text and one for multipart form data.
     */
    public static final String TYPE_PLAIN_TEXT = "text/plain";
    public static final String TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STATUS = "status";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_SUR_NAME = "last_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE_PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String NEW_PASSWORD = "new_password";
    public static final String IMAGE = "profile_image";

    /**
     * Six-digit RGB hex values without a leading '#'.
     */
    public static final String COLOR_GREEN = "388E3C";
    public static final String COLOR_RED = "D32F2F";

    // Progress State
    public static final String PROGRESS_STATE_CONTENT = "progress_state_content";
    /**
     * Distinct string keys, one for each progress state.
     */
    public static final String PROGRESS_STATE_LOADING = "progress_state_loading";
    public static final String PROGRESS_STATE_NETWORK_ERROR = "progress_state_network_error";
    public static final String PROGRESS_STATE_SERVER_ERROR = "progress_state_server_error";
    public static final String PROGRESS_STATE_NO_RECORDS = "progress_state_no_records";
    /**
     * In seconds; RestClient applies it separately to the connect, write and read timeouts.
     */
    public static final int API_TIMEOUT = 60;
}
