/*
 * Queries the assistant app's content provider on whatever thread runs it and hands the listener
 * one state, even when the query fails.
 */
package com.teltavel.plugin.popup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.Callable;

/**
 * Reads the certification state the assistant app holds and hands it to the listener: -1 not
 * certified there, 0 minor, 1 adult, -2 unreadable.
 */
public class FetchStatusTask implements Callable<Void> {

    public final Context context;
    public final ValueListener listener;

    public FetchStatusTask(Context context, ValueListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Void call() {
        // The state stays -2 when there is no cursor, no row, no such column, or the query throws.
        int state = -2;
        Uri uri = Uri.parse("content://com.gh.gamecenter.provider/certification");
        // The cursor is closed by try-with-resources; a null cursor is allowed.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndexOrThrow("certification_state"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so an exception thrown by the listener is not caught here.
        listener.onChanged(state);
        return null;
    }
}
