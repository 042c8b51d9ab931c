/*
 * Keeps rows as ContentValues in insertion order, giving each an _id of its position plus one, and
 * answers insert, update, delete and query over them. matches picks rows by the numeric id at the
 * end of the uri, if there is one. It also applies an optional selection of the form "column=?",
 * compared as text with the first argument.
 */
package com.cytetra.funnyringtones;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store and contacts, as the Android the app targets keeps them: rows of values,
 * a row's file path (_data) among them, found by id or by one column's value.
 */
public class HostProvider extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The first row gets _id 1, the second 2, and insert returns the given uri with that id
        // appended.
        row.put("_id", rows.size() + 1L);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    private boolean matches(Uri uri, ContentValues row, String selection, String[] args) {
        // A uri whose last segment is not all digits, such as the table uri, matches every row by
        // id. A selection "_data=?" becomes the column _data after "=?" is removed and the rest
        // trimmed, and the value is compared through String.valueOf, so a missing column compares
        // as "null".
        boolean byId = !uri.getLastPathSegment().matches("\\d+") || row.getAsLong("_id") == ContentUris.parseId(uri);
        return byId && (selection == null || String.valueOf(row.get(selection.replace("=?", "").trim())).equals(args[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.removeIf(row -> matches(uri, row, selection, args));
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        for (ContentValues row : rows) {
            if (matches(uri, row, selection, args)) {
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Each returned row holds the projection's columns in order, with null for a column the
        // row lacks. sortOrder is not applied, so rows come back in insertion order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (matches(uri, row, selection, args)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
