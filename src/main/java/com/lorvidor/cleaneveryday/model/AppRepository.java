package com.lorvidor.cleaneveryday.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages that the scans leave out. Nothing adds to the list.
 */
public class AppRepository {
    private static AppRepository instance;
    private final List<String> ignoredPackages = new ArrayList<String>();

    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    public List<String> getIgnoredPackages() {
        return ignoredPackages;
    }
}
