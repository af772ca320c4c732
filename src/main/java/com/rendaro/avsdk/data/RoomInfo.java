/*
 * Carries one call's room id and three participant ids, and passes them between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the same four strings in the
 * same fixed order, so any added field must go into both at the same position. Any field may be
 * null; readString and writeString carry null through unchanged.
 */
package com.rendaro.avsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音视频房间：房间号（avideoId）、本人、发起方和接收方的身份标识
 */
public class RoomInfo implements Parcelable {

    private String avideoId;
    private String selfId;
    private String fromId;
    private String toId;

    public RoomInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other silently swaps values.
     */
    protected RoomInfo(Parcel in) {
        avideoId = in.readString();
        selfId = in.readString();
        fromId = in.readString();
        toId = in.readString();
    }

    /**
     * The Parcelable contract needs this static CREATOR so the framework can rebuild single
     * instances and typed arrays from a Parcel.
     */
    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel in) {
            return new RoomInfo(in);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, so there are no file descriptors to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avideoId);
        dest.writeString(selfId);
        dest.writeString(fromId);
        dest.writeString(toId);
    }

    public String getAvideoId() {
        return avideoId;
    }

    public void setAvideoId(String avideoId) {
        this.avideoId = avideoId;
    }

    public String getSelfId() {
        return selfId;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}
