/*
 * A Parcelable that carries no data: writeToParcel writes nothing and the Parcel constructor reads
 * nothing. CREATOR is the static field that Android looks up to rebuild it.
 */
package com.fenleren.hybridlib.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable with no fields of its own; SavedStateCreator creates it.
 */
public class SavedState implements Parcelable {

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

    SavedState(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
