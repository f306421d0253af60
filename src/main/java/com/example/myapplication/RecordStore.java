/*
 * Keeps a newest-first history of RecordItem entries as one JSON string in private shared
 * preferences, capped at 200 items. Every add reads the whole list through getAll, inserts at the
 * front, trims and writes everything back through save. clear removes the stored key, so later
 * reads come back empty.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.JsonTypeToken;

public class RecordStore {
    private static final String PREF = "mr_history_pref";
    private static final String KEY = "records";
    private static final int MAX = 200;
    private static final Gson GSON = new Gson();

    public static void add(Context ctx, RecordItem item) {
        List<RecordItem> list = getAll(ctx);
        list.add(0, item);
        // Trims from the tail, where the oldest entries sit. With 200 stored, a new item makes
        // 201, and one pass drops the last.
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        save(ctx, list);
    }

    public static List<RecordItem> getAll(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String json = sp.getString(KEY, null);
        // Missing, empty, null-parsing or unparseable data all give a fresh empty list, so callers
        // always get a non-null list.
        if (json == null || json.isEmpty()) return new java.util.ArrayList<>();
        try {
            // Gson needs a full generic Type, not a Class, to rebuild the element type of a list,
            // and the Type here comes from JsonTypeToken.
            Type type = new JsonTypeToken().getType();
            List<RecordItem> list = GSON.fromJson(json, type);
            return list != null ? list : new java.util.ArrayList<>();
        } catch (Exception e) {
            return new java.util.ArrayList<>();
        }
    }

    public static void clear(Context ctx) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().remove(KEY).apply();
    }

    private static void save(Context ctx, List<RecordItem> list) {
        String json = GSON.toJson(list);
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a following getAll sees the new list.
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putString(KEY, json).apply();
    }
}
