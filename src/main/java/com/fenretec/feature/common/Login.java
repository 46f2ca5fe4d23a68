package com.fenretec.feature.common;

import com.fenretec.feature.profile.Profile;

/**
 * The signed-in user, as login.php returns it: the profile and the user's id.
 */
public class Login extends Profile {

    private int id;

    public int getId() {
        return id;
    }
}
