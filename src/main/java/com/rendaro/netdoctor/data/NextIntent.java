/*
 * Holds a jump target as a type and value pair. The pair can travel in a Parcel and be turned into
 * an Intent through IntentRouter.buildIntentByJumpType.
 */
package com.rendaro.netdoctor.data;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.helper.IntentRouter;
import com.rendaro.netdoctor.util.CommonUtil;

public class NextIntent implements Parcelable, NoProguard {

    private String type;
    private String value;

    public NextIntent() {
    }

    public NextIntent(@NonNull String type, String value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public String getType() {
        return CommonUtil.nullToEmpty(type);
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    @NonNull
    public String getValue() {
        return CommonUtil.nullToEmpty(value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Hands the raw fields to the router rather than the getter results, so a null type or value
     * reaches buildIntentByJumpType as null.
     */
    public Intent buildIntent(Context context) {
        return IntentRouter.buildIntentByJumpType(context, type, value);

    }

    /**
     * Reads type then value, the same order writeToParcel writes them. Changing one order without
     * the other would swap the two fields.
     */
    protected NextIntent(Parcel in) {
        type = in.readString();
        value = in.readString();
    }

    public static final Creator<NextIntent> CREATOR = new Creator<NextIntent>() {
        @Override
        public NextIntent createFromParcel(Parcel in) {
            return new NextIntent(in);
        }

        @Override
        public NextIntent[] newArray(int size) {
            return new NextIntent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        // A null field is formatted as the text null inside the quotes, and values are not
        // escaped.
        return String.format("{\"type\":\"%s\",\"value\":\"%s\"}", type, value);
    }

}
