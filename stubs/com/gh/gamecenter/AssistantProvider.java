// Stand-in for the assistant app's (com.gh.gamecenter) content provider, authority
// com.gh.gamecenter.provider. It keeps what the plug-in syncs and answers the certification state:
//   insert content://com.gh.gamecenter.provider/sync_certification with ContentValues real_name and
//          id_card, both Base64 (Base64.DEFAULT) as AntiAddictionManager.syncCertification writes them
//   query  content://com.gh.gamecenter.provider/certification -> one row, int column
//          certification_state: 1 adult, 0 minor (from the kept ID's birth date), -1 nothing synced
// What it keeps lives in this provider instance only, in memory.
package com.gh.gamecenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;
import com.teltavel.plugin.stubs.IdCards;
import java.nio.charset.StandardCharsets;

public class AssistantProvider extends ContentProvider {
    public static final String AUTHORITY = "com.gh.gamecenter.provider";
    public static final String COLUMN_CERTIFICATION_STATE = "certification_state";

    private static final int SYNC_CERTIFICATION = 1;
    private static final int CERTIFICATION = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private String realName;
    private String idCard;

    public AssistantProvider() {
        matcher.addURI(AUTHORITY, "sync_certification", SYNC_CERTIFICATION);
        matcher.addURI(AUTHORITY, "certification", CERTIFICATION);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Keeps the decoded real_name and id_card; null (nothing kept) for another path or a missing or undecodable value. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != SYNC_CERTIFICATION || values == null) {
            return null;
        }
        String name = decode(values.getAsString("real_name"));
        String id = decode(values.getAsString("id_card"));
        if (name == null || id == null) {
            return null;
        }
        synchronized (this) {
            realName = name;
            idCard = id;
        }
        return uri;
    }

    /** One row with certification_state for the certification path; null for another path. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) != CERTIFICATION) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_CERTIFICATION_STATE}, 1);
        cursor.addRow(new Object[] {certificationState()});
        return cursor;
    }

    private synchronized int certificationState() {
        if (idCard == null || IdCards.validate(idCard) != null) {
            return -1;
        }
        return IdCards.isMinor(idCard) ? 0 : 1;
    }

    private static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
