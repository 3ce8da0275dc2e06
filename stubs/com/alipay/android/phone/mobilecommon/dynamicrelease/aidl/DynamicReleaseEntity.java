// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One released resource as handed between the release processes: b() the release version, c() the issue
 * description, f() the downloaded file's path; h(quickRollback) marks a quick rollback.
 */
public class DynamicReleaseEntity implements Parcelable {
    public String drv;
    public String resId;
    public String resVersion;
    public String resType;
    public String issueDesc;
    public String path;
    public int fileSize;
    public boolean quickRollback;

    public DynamicReleaseEntity(String drv, DynamicResourceItem item) {
        this(drv, item.resId, item.resVersion, item.resType, item.issueDesc, null);
        this.fileSize = item.fileSize;
    }

    public DynamicReleaseEntity(String drv, String resId, String resVersion, String resType, String issueDesc, String path) {
        this.drv = drv;
        this.resId = resId;
        this.resVersion = resVersion;
        this.resType = resType;
        this.issueDesc = issueDesc;
        this.path = path;
    }

    public String b() { return drv; }
    public String c() { return issueDesc; }
    public String f() { return path; }
    public void h(boolean quickRollback) { this.quickRollback = quickRollback; }

    public Map<String, String> getLogParams() {
        Map<String, String> params = new HashMap<>();
        params.put("drv", drv);
        params.put("resType", resType);
        return params;
    }

    @Override
    public String toString() { return "DynamicReleaseEntity{" + resId + "@" + resVersion + ", drv=" + drv + ", path=" + path + "}"; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(drv);
        dest.writeString(resId);
        dest.writeString(resVersion);
        dest.writeString(resType);
        dest.writeString(issueDesc);
        dest.writeString(path);
        dest.writeInt(fileSize);
        dest.writeInt(quickRollback ? 1 : 0);
    }

    public static final Creator<DynamicReleaseEntity> CREATOR = new Creator<DynamicReleaseEntity>() {
        @Override
        public DynamicReleaseEntity createFromParcel(Parcel in) {
            DynamicReleaseEntity e = new DynamicReleaseEntity(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
            e.fileSize = in.readInt();
            e.quickRollback = in.readInt() != 0;
            return e;
        }

        @Override
        public DynamicReleaseEntity[] newArray(int size) { return new DynamicReleaseEntity[size]; }
    };
}
