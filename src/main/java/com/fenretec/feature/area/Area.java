package com.fenretec.feature.area;

import com.google.gson.annotations.SerializedName;

/**
 * An area of a place, as area_list.php returns it.
 */
public class Area {

    private int id;
    @SerializedName("location_id")
    private int locationId;
    private String name;

    public int getId() {
        return id;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }
}
