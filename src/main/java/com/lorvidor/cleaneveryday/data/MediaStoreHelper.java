/*
 * Callers construct the helper, call init once to get the ContentResolver, then query with a sort
 * field or sort method. The public overloads turn the sort choice into an ORDER BY clause through
 * QueryOptions. The private overload picks the content URI and columns by media type and never
 * returns null.
 */
package com.lorvidor.cleaneveryday.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Queries the system's media index for music, videos and pictures. Column 0 is _id, column 1 the
 * absolute path (_data); audio and video rows also carry "duration".
 */
public class MediaStoreHelper {
    public enum MediaType { Music, Video, Picture, Apk, Zip }

    private final Context context;
    /**
     * Null until init is called, so a query before init fails.
     */
    private ContentResolver resolver;

    public MediaStoreHelper(Context context) {
        this.context = context;
    }

    public void init() {
        resolver = context.getContentResolver();
    }

    /** Sorted by the field: by size the largest first, by date the newest first, by name A to Z. */
    public Cursor query(MediaType type, QueryOptions.SortField field) {
        QueryOptions options = new QueryOptions();
        options.field = field;
        // Only name sorts ascending. For example, size gives "_size DESC" and name gives
        // "_display_name ASC".
        options.descending = field != QueryOptions.SortField.name;
        return query(type, options.build());
    }

    public Cursor query(MediaType type, QueryOptions.SortMethod method) {
        // Maps by constant name, which works because both enums declare name, size and date. A
        // SortMethod constant without a twin would make valueOf throw IllegalArgumentException.
        return query(type, QueryOptions.SortField.valueOf(method.name()));
    }

    private Cursor query(MediaType type, String orderBy) {
        Uri uri;
        String[] projection;
        switch (type) {
            case Music:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{"_id", "_data", "_size", "date_modified", "duration"};
                break;
            case Video:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{"_id", "_data", "_size", "date_modified", "duration"};
                break;
            case Picture:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{"_id", "_data", "_size", "date_modified"};
                break;
            default:
                // Apk and Zip are not read from the index here, so they get an empty cursor with
                // only the _id and _data columns.
                return new MatrixCursor(new String[]{"_id", "_data"});
        }
        Cursor cursor = resolver.query(uri, projection, null, null, orderBy);
        // A null result from the resolver becomes an empty cursor with the same columns, so
        // callers never need a null check.
        return cursor != null ? cursor : new MatrixCursor(projection);
    }
}
