/*
 * Parcelable creator that rebuilds SavedState objects through SavedState's Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.fenleren.hybridlib.state;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SavedState> {


    @Override
    public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
