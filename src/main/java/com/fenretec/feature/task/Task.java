/*
 * Gson model of a task, made Parcelable so it can travel in an Intent. writeToParcel and the
 * Parcel constructor must keep the same field order, because a Parcel is read back in the order it
 * was written. CREATOR is what Android uses to rebuild the task.
 */
package com.fenretec.feature.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A task of an area, as task_list.php returns it. Parcelable, so that TaskActivity can hand it to
 * EditTaskActivity as an extra.
 */
public class Task implements Parcelable {

    private int id;
    @SerializedName("location_id")
    private int locationId;
    @SerializedName("area_id")
    private int areaId;
    private String name;
    /**
     * The clean and completed flags arrive as strings, not booleans, and the getters hand them out
     * unchanged.
     */
    @SerializedName("is_clean")
    private String isClean;
    @SerializedName("is_completed")
    private String isCompleted;
    private String comment;
    @SerializedName("task_image")
    private String taskImage;

    /**
     * Reads in exactly the order writeToParcel writes: three ints, then five strings. A new field
     * has to be added at the same place in both methods.
     */
    protected Task(Parcel in) {
        id = in.readInt();
        locationId = in.readInt();
        areaId = in.readInt();
        name = in.readString();
        isClean = in.readString();
        isCompleted = in.readString();
        comment = in.readString();
        taskImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(locationId);
        dest.writeInt(areaId);
        dest.writeString(name);
        dest.writeString(isClean);
        dest.writeString(isCompleted);
        dest.writeString(comment);
        dest.writeString(taskImage);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no contents flag is set.
        return 0;
    }

    /**
     * Parcelable requires a public static field with exactly this name; newArray lets tasks be
     * read as an array.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    public String getIsClean() {
        return isClean;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public String getComment() {
        return comment;
    }

    public String getTaskImage() {
        return taskImage;
    }
}
