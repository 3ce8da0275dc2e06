// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** How processing released resources ended. */
public final class DynamicReleaseProcessResult implements Parcelable {
    public static final DynamicReleaseProcessResult NOT_PROCESSED = new DynamicReleaseProcessResult(0);
    public static final DynamicReleaseProcessResult SUCCESS = new DynamicReleaseProcessResult(1);
    public static final DynamicReleaseProcessResult SUCCESS_NEED_RESTART = new DynamicReleaseProcessResult(2);
    public static final DynamicReleaseProcessResult FAILED = new DynamicReleaseProcessResult(3);
    private static final DynamicReleaseProcessResult[] ALL = {NOT_PROCESSED, SUCCESS, SUCCESS_NEED_RESTART, FAILED};
    private static final String[] NAMES = {"NOT_PROCESSED", "SUCCESS", "SUCCESS_NEED_RESTART", "FAILED"};

    private final int code;

    private DynamicReleaseProcessResult(int code) { this.code = code; }

    @Override
    public String toString() { return NAMES[code]; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeInt(code); }

    public static final Creator<DynamicReleaseProcessResult> CREATOR = new Creator<DynamicReleaseProcessResult>() {
        @Override
        public DynamicReleaseProcessResult createFromParcel(Parcel in) { return ALL[in.readInt()]; }

        @Override
        public DynamicReleaseProcessResult[] newArray(int size) { return new DynamicReleaseProcessResult[size]; }
    };
}
