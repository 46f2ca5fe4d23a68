/*
 * Plain Gson model of the user's profile. SerializedName maps the reply's snake_case keys onto the
 * camelCase fields, and the getters only read them.
 */
package com.fenretec.feature.profile;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile, as update_user.php returns it.
 */
public class Profile {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    private String phone;
    /**
     * Any key missing from the reply leaves its field null.
     */
    @SerializedName("profile_image")
    private String profileImage;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
