/*
 * A name and id that survive a Parcel round trip. writeToParcel and CREATOR write and read them in
 * the same order. toString returns the name, so an ArrayAdapter can show the item directly.
 */
package com.obvono.learningtools.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name with its id, for lists and saved selection paths. The name is its text in a list.
 */
public class IdItem implements Parcelable {
    private final String name;
    private final long id;

    public IdItem(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }

    public long getId() { return id; }

    @Override
    public String toString() { return name; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order, string first and then long. Changing one
        // order without the other reads values from the wrong positions.
        dest.writeString(name);
        dest.writeLong(id);
    }

    public static final Creator<IdItem> CREATOR = new Creator<IdItem>() {
        @Override
        public IdItem createFromParcel(Parcel in) {
            return new IdItem(in.readString(), in.readLong());
        }

        @Override
        public IdItem[] newArray(int size) {
            return new IdItem[size];
        }
    };
}
