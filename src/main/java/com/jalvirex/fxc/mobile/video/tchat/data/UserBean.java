/*
 * Holds a user's numeric id and name and flattens them to a Parcel so they can be passed in an
 * Intent or Bundle.
 */
package com.jalvirex.fxc.mobile.video.tchat.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the video room: its id and name.
 */
public class UserBean implements Parcelable {
    private int userId;
    private String name;

    public UserBean() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written id first, then name; createFromParcel must read in this same order or the values
        // shift.
        dest.writeInt(userId);
        dest.writeString(name);
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            UserBean user = new UserBean();
            user.userId = in.readInt();
            // readString gives back null when a null name was written.
            user.name = in.readString();
            return user;
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
