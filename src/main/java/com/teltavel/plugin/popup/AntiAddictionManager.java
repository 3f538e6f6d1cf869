/*
 * Records a player's anti-addiction certification state in the default MMKV store and reacts to
 * it. markAdult and markMinor store 1 or 0 and then open a notice or a certification dialog.
 * applyCertificationResult stores the result, sets the certification channel flag and reports an
 * event for adults. fetchAntiAddictionStatus checks the host app and otherwise hands the lookup to
 * FetchStatusTask on the Bolts background executor. syncCertification pushes the Base64-encoded
 * name and ID card to the host app's content provider, while saveCertification keeps them locally;
 * every write goes through MMKV.defaultMMKV(), so MMKV has to be initialized before any of these
 * calls.
 */
package com.teltavel.plugin.popup;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import bolts.Task;

import com.aliyun.sls.android.producer.Log;
import com.tencent.mmkv.MMKV;

import java.nio.charset.StandardCharsets;

public final class AntiAddictionManager {


    public AntiAddictionManager() {
    }

    /**
     * Stores 1 before the dialog appears, so the adult state is already saved when the notice
     * shows; the tag uses the same label applyCertificationResult uses for result 1.
     */
    public static final void markAdult() {
        saveAntiAddictionState(1);


        PluginGlobals.INSTANCE.logReporter.tag("成年人");
        PluginGlobals.INSTANCE.floatWindowManager.showNoticeDialog();
    }

    /**
     * Same order as markAdult, but with 0 and the certification dialog; the tag matches the one
     * applyCertificationResult uses for result 0.
     */
    public static final void markMinor() {
        saveAntiAddictionState(0);


        PluginGlobals.INSTANCE.logReporter.tag("未成年人");
        PluginGlobals.INSTANCE.floatWindowManager.showCertificationDialog();
    }

    /**
     * A null argument throws before any work is done. On an unsupported host the listener gets -3
     * synchronously on the calling thread; otherwise FetchStatusTask runs on
     * Task.BACKGROUND_EXECUTOR and this method returns at once.
     */
    public static final void fetchAntiAddictionStatus(Context context,
                                                      ValueListener listener) {

        if (context == null) {
            Intrinsics.throwParameterIsNullNPE("context");
            throw null;
        } else if (listener == null) {
            Intrinsics.throwParameterIsNullNPE("listener");
            throw null;
        } else {
            if (!isHostAppSupported()) {

                listener.onChanged(-3);
            } else {
                Task.call(new FetchStatusTask(context, listener), Task.BACKGROUND_EXECUTOR);
            }

        }
    }

    /**
     * @param result the certification result: 1 means an adult, 0 means a minor
     */
    public static final void applyCertificationResult(int result) {

        saveAntiAddictionState(result);


        Intrinsics.checkExpressionValueIsNotNull(PluginGlobals.INSTANCE.certificationManager, "PluginContext.get().lpPluginControl");
        // The channel flag is set to true for every result, not only for a successful one.
        MMKV.defaultMMKV().encode("certificationChannel", true);

        // Values other than 1 and 0 are still stored and still set the channel flag, but they add
        // no tag.
        if (result == 1) {

            PluginGlobals.INSTANCE.logReporter.tag("成年人");
            LogReporter logReporter = PluginGlobals.INSTANCE.logReporter;

            // Building or sending the log is wrapped so that a failure only prints the stack trace
            // and leaves the state saved above in place.
            try {
                Log log = new Log();
                log.putContent("event", "local_mod_fast_verification_success");
                logReporter.report(log);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (result == 0) {

            PluginGlobals.INSTANCE.logReporter.tag("未成年人");
        }
    }

    /**
     * Writes result under the key antiAddictionState, replacing any earlier value; the other
     * methods of this class call it first.
     */
    public static final void saveAntiAddictionState(int result) {
        Intrinsics.checkExpressionValueIsNotNull(PluginGlobals.INSTANCE.certificationManager, "PluginContext.get().lpPluginControl");
        MMKV.defaultMMKV().encode("antiAddictionState", result);
    }

    /**
     * Each string is turned into UTF-8 bytes and then Base64 before the insert into the real_name
     * and id_card columns. Unlike saveCertification, there is no special case for an empty string
     * here.
     */
    public static final void syncCertification(String realName, String idCard) {
        if (realName == null) {
            Intrinsics.throwParameterIsNullNPE("realName");
            throw null;
        } else if (idCard == null) {
            Intrinsics.throwParameterIsNullNPE("idCard");
            throw null;
        } else {
            Uri uri = Uri.parse("content://com.gh.gamecenter.provider/sync_certification");
            Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.parse(\"content://com…ider/sync_certification\")");
            byte[] realNameBytes = realName.getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(realNameBytes, "(this as java.lang.String).getBytes(charset)");
            // Base64.DEFAULT wraps lines and ends the output with a newline; the
            // receiver must accept that form.
            String base64RealName = Base64.encodeToString(realNameBytes, Base64.DEFAULT);
            byte[] idCardBytes = idCard.getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(idCardBytes, "(this as java.lang.String).getBytes(charset)");
            String base64IdCard = Base64.encodeToString(idCardBytes, Base64.DEFAULT);
            ContentValues values = new ContentValues();
            values.put("real_name", base64RealName);
            values.put("id_card", base64IdCard);
            // The Uri returned by insert is discarded, so the caller gets no sign of whether the
            // provider accepted the row.
            AppUtils.getContext().getContentResolver().insert(uri, values);

        }
    }

    /**
     * Stores the delayed flag, then the id and name under separate keys; each is Base64-encoded
     * over UTF-8 unless AppUtils.isEmpty reports it empty, in which case it is stored as it came
     * in.
     */
    public static final void saveCertification(boolean isDelayed, String id, String name) {
        if (id == null) {
            Intrinsics.throwParameterIsNullNPE("id");
            throw null;
        } else if (name == null) {
            Intrinsics.throwParameterIsNullNPE("name");
            throw null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(PluginGlobals.INSTANCE.certificationManager, "PluginContext.get().lpPluginControl");
            MMKV.defaultMMKV().encode("delayCertificationState", isDelayed);
            Intrinsics.checkExpressionValueIsNotNull(PluginGlobals.INSTANCE.certificationManager, "PluginContext.get().lpPluginControl");
            String encodedId = id;
            if (!AppUtils.isEmpty(id)) {
                encodedId = Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            }

            MMKV.defaultMMKV().encode("certificationId", encodedId);
            Intrinsics.checkExpressionValueIsNotNull(PluginGlobals.INSTANCE.certificationManager, "PluginContext.get().lpPluginControl");
            String encodedName = name;
            if (!AppUtils.isEmpty(name)) {
                encodedName = Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            }

            MMKV.defaultMMKV().encode("certificationName", encodedName);

        }
    }

    /**
     * Requires the host package to be installed with a version code of at least 534; &&
     * short-circuits, so the version is read only when the app is installed.
     */
    public static final boolean isHostAppSupported() {
        return AppUtils.isAppInstalled("com.gh.gamecenter") && AppUtils.getAppVersionCode("com.gh.gamecenter") >= 534;
    }
}
