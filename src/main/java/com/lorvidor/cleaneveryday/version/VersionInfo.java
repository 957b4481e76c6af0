/*
 * Holds update data (download url, content text, version code and name, and an isForce int), and
 * toString lists all five.
 */
package com.lorvidor.cleaneveryday.version;

public class VersionInfo {
    public String url;
    public String content;
    public int versionCode;
    public String versionName;
    public int isForce;
    public String toString()
    {
        return "Version [url=" + this.url + ", content=" + this.content + ", versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", isForce=" + this.isForce + "]";
    }
}
