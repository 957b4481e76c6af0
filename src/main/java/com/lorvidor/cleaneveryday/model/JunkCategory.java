package com.lorvidor.cleaneveryday.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One group of the one-key clean list: its name, type (0 memory, 1 cache), apps and total size.
 */
public class JunkCategory {
    private String name;
    private int type;
    private ArrayList<AppInfo> items;
    private long size;
    private HashMap<Integer, AppInfo> itemMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<AppInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<AppInfo> items) {
        this.items = items;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public HashMap<Integer, AppInfo> getItemMap() {
        return itemMap;
    }

    public void setItemMap(HashMap<Integer, AppInfo> itemMap) {
        this.itemMap = itemMap;
    }
}
