package com.cydanex.meitu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local photo (media store id and file path) offered for picking; passed back in the result
 * Intent as a Parcelable list.
 */
public class PhotoBean implements Parcelable {
    private String id;
    private String path;
    private boolean selected;

    public PhotoBean() {
    }

    protected PhotoBean(Parcel in) {
        id = in.readString();
        path = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
