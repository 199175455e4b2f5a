package com.dravivan.sdklib.yueyunsdk.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A question put into an article (item type 9): its id, its text (titleDescribe), its kind
 * (type 0 single choice, 1 multiple choice, 2 open answer) and, for choices, the options.
 * Read and written with Gson, so the field names are the JSON keys; Parcelable for the question
 * picker's result.
 */
public class TitleDetailBean implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    public static final Creator<TitleDetailBean> CREATOR = new Creator<TitleDetailBean>() {
        @Override
        public TitleDetailBean createFromParcel(Parcel in) {
            TitleDetailBean b = new TitleDetailBean();
            b.id = in.readString();
            b.titleDescribe = in.readString();
            b.type = in.readInt();
            b.optionsArray = new ArrayList<>();
            in.readStringList(b.optionsArray);
            return b;
        }

        @Override
        public TitleDetailBean[] newArray(int size) {
            return new TitleDetailBean[size];
        }
    };

    private String id;
    private String titleDescribe;
    private int type;
    private List<String> optionsArray = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleDescribe() {
        return titleDescribe;
    }

    public void setTitleDescribe(String titleDescribe) {
        this.titleDescribe = titleDescribe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Never null. */
    public List<String> getOptionsArray() {
        return optionsArray == null ? new ArrayList<String>() : optionsArray;
    }

    public void setOptionsArray(List<String> optionsArray) {
        this.optionsArray = optionsArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(titleDescribe);
        dest.writeInt(type);
        dest.writeStringList(getOptionsArray());
    }
}
