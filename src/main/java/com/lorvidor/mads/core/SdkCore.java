/*
 * The base URL is read once, when the class loads, from the mads.server system property.
 */
package com.lorvidor.mads.core;

/**
 * 广告服务器地址：系统属性 mads.server，默认为本机的替身服务器（stubs/server）
 */
public class SdkCore {
    public static final String BASE_URL = System.getProperty("mads.server", "http://127.0.0.1:8808");
}
