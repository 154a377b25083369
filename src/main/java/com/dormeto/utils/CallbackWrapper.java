package com.dormeto.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.Callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries a JavaScript Callback in an Intent extra. A Callback cannot be written to a Parcel, so
 * the parcel holds a key to it, and the callback is found again in this process.
 */
public class CallbackWrapper implements Parcelable {
    private static final Map<Integer, Callback> CALLBACKS = new ConcurrentHashMap<>();

    private final Callback callback;

    public CallbackWrapper(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int key = System.identityHashCode(callback);
        if (callback != null) {
            CALLBACKS.put(key, callback);
        }
        dest.writeInt(key);
    }

    public static final Creator<CallbackWrapper> CREATOR = new Creator<CallbackWrapper>() {
        @Override
        public CallbackWrapper createFromParcel(Parcel in) {
            return new CallbackWrapper(CALLBACKS.get(in.readInt()));
        }

        @Override
        public CallbackWrapper[] newArray(int size) {
            return new CallbackWrapper[size];
        }
    };
}
