/*
 * A parcelable record for one photo: local file path, thumbnail path, remote URL, a type string,
 * placeholder and error drawables, and whether the user may delete it. writeToParcel and CREATOR
 * must use the same field order: filePath, thumbPath, remoteUrl, type, then deletable as one byte.
 */
package com.rendaro.netdoctor.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendaro.netdoctor.R;

public class LocalPhotoItem implements Parcelable {

    /**
     * 图片存储路径
     */
    public String filePath;
    public String thumbPath;
    public String remoteUrl;
    /**
     * Not written to the parcel, so a copy rebuilt through CREATOR always has a null tag.
     */
    private Object tag;
    /**
     * 暂位图
     */
    public int placeholderRes = R.drawable.ico_yky;
    /**
     * 错误显示
     */
    public int errorRes = R.drawable.ico_yky;

    /**
     * 类型
     */
    public String type = "k";

    /**
     * 是否可以删除
     */
    public boolean deletable = true;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // Shows only the deletable flag, e.g. "deleteAble true"; paths are left out.
        return String.format("deleteAble %s", deletable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(thumbPath);
        dest.writeString(remoteUrl);
        dest.writeString(type);
        // Stored as 1 or 0 because Parcel has no plain boolean writer here; createFromParcel
        // treats any non-zero byte as true.
        dest.writeByte((byte) (deletable ? 1 : 0));

    }

    public static final Parcelable.Creator<LocalPhotoItem> CREATOR = new Parcelable.Creator<LocalPhotoItem>() {
        public LocalPhotoItem createFromParcel(Parcel source) {
            // A fresh item keeps its field defaults, so placeholderRes and errorRes come back as
            // ico_yky even if the sender had changed them.
            LocalPhotoItem item = new LocalPhotoItem();
            item.filePath = source.readString();
            item.thumbPath = source.readString();
            item.remoteUrl = source.readString();
            item.type = source.readString();
            item.deletable = source.readByte() != 0;
            return item;
        }

        public LocalPhotoItem[] newArray(int size) {
            return new LocalPhotoItem[size];
        }
    };
}
