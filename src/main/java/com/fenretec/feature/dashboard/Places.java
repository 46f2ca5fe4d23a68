package com.fenretec.feature.dashboard;

/**
 * One of the user's places, as location_list.php returns it.
 */
public class Places {

    private int id;
    private String address;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }
}
