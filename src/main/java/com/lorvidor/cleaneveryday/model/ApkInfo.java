package com.lorvidor.cleaneveryday.model;

import android.graphics.drawable.Drawable;

import com.lorvidor.cleaneveryday.data.MediaStoreHelper;

/**
 * One file shown by the managers: its path, name, size and date, plus what the lists add to it
 * (play time, the icon of an APK, the kind of media).
 */
public class ApkInfo {
    public String filePath;
    public String fileName;
    public long fileSize;
    public long lastModified;
    /** Play time in milliseconds, for music and videos. */
    public int duration;
    public Drawable icon;
    public MediaStoreHelper.MediaType mediaType;
}
