package com.lorvidor.mads.core;

/**
 * Where the ad library finds its server: the system property mads.server, by default the
 * stand-in server on this machine (stubs/server).
 */
public class SdkCore {
    public static final String BASE_URL = System.getProperty("mads.server", "http://127.0.0.1:8808");
}
