/*
 * Turns a sort field and a direction into the ORDER BY text for a MediaStore query. The fields are
 * package-visible so that MediaStoreHelper can set them.
 */
package com.lorvidor.cleaneveryday.data;

/**
 * The order of a MediaStore query: a column and a direction. By default the newest first.
 */
public class QueryOptions {
    public enum SortField { name, size, date }

    public enum SortMethod { name, size, date }

    SortField field = SortField.date;
    boolean descending = true;

    /** The ORDER BY clause for these options. */
    public String build() {
        String column;
        switch (field) {
            case name:
                column = "_display_name";
                break;
            case size:
                column = "_size";
                break;
            default:
                column = "date_modified";
                break;
        }
        // With the defaults this gives "date_modified DESC". The date field falls into the default
        // branch.
        return column + (descending ? " DESC" : " ASC");
    }
}
