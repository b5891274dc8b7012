/*
 * Lets a React Native Callback be passed where a Parcelable is required.
 */
package com.dormeto.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.Callback;

public class CallbackWrapper implements Parcelable {
    private Callback mCallback;

    public CallbackWrapper(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * writeToParcel writes nothing, so the Parcel carries no data. A wrapper rebuilt from it holds
     * a callback whose invoke does nothing. Only a wrapper built with the public constructor
     * reaches the real callback.
     */
    protected CallbackWrapper(Parcel in) {
        this.mCallback = new Callback() {
            @Override
            public void invoke(Object... args) {

            }
        };
    }

    public Callback getCallback() {
        return mCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Parcelable requires this to read wrappers back, and every wrapper it creates gets the
     * do-nothing callback.
     */
    public static final Creator<CallbackWrapper> CREATOR = new Creator<CallbackWrapper>() {
        @Override
        public CallbackWrapper createFromParcel(Parcel in) {
            return new CallbackWrapper(in);
        }

        @Override
        public CallbackWrapper[] newArray(int size) {
            return new CallbackWrapper[size];
        }
    };
}
