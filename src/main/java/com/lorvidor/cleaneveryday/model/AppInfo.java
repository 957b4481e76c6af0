package com.lorvidor.cleaneveryday.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app as the software manager and the one-key clean list it. Parcelable, because the
 * scanned list is handed to UninstallFragment in its arguments.
 */
public class AppInfo implements Parcelable {
    public String appName;
    public String packageName;
    public String versionName;
    public String updateDate;
    public long lastUpdateTime;
    /** A small PNG of the app icon. */
    public byte[] icon;
    public long cacheSize;
    /** Path of the app's cache folder. */
    public String cacheFile;
    /** Total size: code, data and caches. */
    public long size;

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        updateDate = in.readString();
        lastUpdateTime = in.readLong();
        icon = in.createByteArray();
        cacheSize = in.readLong();
        cacheFile = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeString(updateDate);
        dest.writeLong(lastUpdateTime);
        dest.writeByteArray(icon);
        dest.writeLong(cacheSize);
        dest.writeString(cacheFile);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
