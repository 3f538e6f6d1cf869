/*
 * Shows prompt dialogs over a host app's activities and runs the startup steps they depend on.
 * Activity lifecycle callbacks keep an activity tracker and two per-activity dialog maps current,
 * and each resume restarts a main-thread check. That check waits for an attachable activity,
 * starts one update fetch, and then picks a certification prompt. The static loadConfigAndInit
 * decodes the packaged config, syncs network time, extracts and initializes MMKV, and fills the
 * log reporter. Shared state lives on PluginGlobals.INSTANCE. packConfig must be set before any
 * check is scheduled, and markReady enables checks.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;
import android.app.Application;
import android.app.NativeActivity;
import android.content.ComponentCallbacks;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.Window;
import android.webkit.WebView;

import bolts.Task;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.google.gson.Gson;
import com.teltavel.plugin.main.logic.EpNetworkTime;
import com.teltavel.plugin.main.logic.model.EpPluginConfig;
import com.teltavel.plugin.main.logic.packconfig.model.MainPluginConfig;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Receives activity lifecycle and component callbacks. The lifecycle hooks keep PluginGlobals'
 * activity tracker and this class's dialog maps current, and they drive checkTopActivityTask
 * through scheduleCheck and cancelScheduledCheck.
 */
public class FloatWindowManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    /**
     * Static flag, so that after the first call of startGameStartWatcher, later calls from any
     * lifecycle callback don't queue another watcher loop.
     */
    public static boolean gameStartStarted = false;
    /**
     * 是否准备完成可以显示UI
     */
    public volatile boolean ready;

    /**
     * 是否已请求更新
     */
    public boolean updateRequested = false;

    /**
     * 是否悬浮窗开关
     */
    public boolean floatDisabled = false;

    /**
     * 当前活动的Activity与对应弹窗的Map，用于管理启用的Dialog
     */
    public final HashMap<Activity, HashMap<Integer, BaseDialog>> activeDialogs = new HashMap<>();

    /**
     * 当前显示的Activity与对应弹窗的Map，用于管理显示的Dialog
     */
    public final HashMap<Activity, HashMap<Integer, BaseDialog>> shownDialogs = new HashMap<>();

    /**
     * The decision routine, posted to mainHandler. It finds the top activity and re-polls through
     * scheduleCheck while that activity isn't attachable. Once it is attachable, it stops polling,
     * starts the update fetch once, and then, with no dialog shown, works out which certification
     * prompt to show.
     */
    public final Runnable checkTopActivityTask = () -> {
        if (!this.ready || floatDisabled) {
            return;
        }

        // When the tracker holds no activity, the private ActivityThread records are searched
        // instead.
        Activity activity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
        if (activity == null) {
            // 通过反射从 ActivityThread 中查找第一个未暂停的 Activity
            Map<?, ?> activities;
            try {
                // Any reflection failure leaves activities null. The task then returns without
                // showing anything or scheduling another check.
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);
                activities = (Map<?, ?>) activitiesField.get(activityThread);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException | NoSuchFieldException e) {
                e.printStackTrace();
                activities = null;
            }
            if (activities != null) {
                try {
                    // Uses the first record whose paused field is false. If several records are
                    // unpaused, the map's iteration order decides which activity is used.
                    for (Object record : activities.values()) {
                        Class<?> recordClass = record.getClass();
                        Field pausedField = recordClass.getDeclaredField("paused");
                        pausedField.setAccessible(true);
                        if (!pausedField.getBoolean(record)) {
                            Field activityField = recordClass.getDeclaredField("activity");
                            activityField.setAccessible(true);
                            activity = (Activity) activityField.get(record);
                            break;
                        }
                    }
                } catch (IllegalAccessException | NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            if (activity == null) {
                return;
            }
            // Remove-then-add gives the found activity a single fresh entry at the end of the
            // tracker list, the same way onActivityResumed does.
            ActivityTracker activityTracker = PluginGlobals.INSTANCE.activityTracker;
            activityTracker.remove(activity);
            activityTracker.activities.add(new WeakReference<>(activity));
        }
        if (isAttachActivity(activity)) {
            // No further check is scheduled inside this branch. The next run comes from
            // onActivityResumed, markReady, or waitForActivityThenNotify when there is no newer
            // version.
            cancelScheduledCheck();
            // 判断是否需要更新
            if (!updateRequested) {
                ConfigManager configManager = PluginGlobals.INSTANCE.configManager;
                EpPluginConfig epPluginConfig = configManager.remoteConfig;
                // An update prompt is wanted when the remote config asks for a toast update or
                // when the config manager forces an update. The checker is created lazily and kept
                // on the config manager.
                boolean needToastUpdate = epPluginConfig != null && epPluginConfig.toastUpdate;
                if (needToastUpdate || configManager.isForceUpdate()) {
                    if (configManager.updateChecker == null) {
                        configManager.updateChecker = new UpdateChecker();
                    }
                    UpdateChecker updateChecker = configManager.updateChecker;
                    if (updateChecker == null) {
                        throw null;
                    }
                    // fetchDigest and the UpdateCallback continuation both run on the background
                    // executor. The flag is set right after queuing, so a run triggered by a quick
                    // resume can't queue a second fetch.
                    Task.call(() -> updateChecker.fetchDigest(), Task.BACKGROUND_EXECUTOR)
                            .continueWith(new UpdateCallback(updateChecker), Task.BACKGROUND_EXECUTOR, null);
                    updateRequested = true;
                    // The fetch's continuation shows the prompt, or checks again when there is no
                    // newer version, so certification waits for the update result.
                    return;
                }
            }

            // Certification is evaluated only while the current activity shows no dialog.
            if (getDialogCount(activity) <= 0) {
                boolean certificationNeeded = false;
                if (PluginGlobals.INSTANCE.configManager.isCertificationForced()) {
                    certificationNeeded = true;
                } else {
                    ConfigManager configManager = PluginGlobals.INSTANCE.configManager;
                    if (configManager == null) {
                        throw null;
                    }
                    try {
                        // A null remoteConfig or antiAddictionSetting throws NullPointerException
                        // here. The exception is caught and certificationNeeded stays false, so
                        // unless certification is forced, nothing is prompted until the remote
                        // settings arrive.
                        certificationNeeded = configManager.remoteConfig.antiAddictionSetting.onOff;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                if (certificationNeeded) {
                    // States are handled as follows: -1 resolves status from stored data or the
                    // helper app, 0 shows MinorPromptDialog, 1 shows NoticeDialog, and any other
                    // value shows nothing.
                    int certState = PluginGlobals.INSTANCE.certificationManager.getState();

                    if (certState == -1) {
                        if (PluginGlobals.INSTANCE.certificationManager == null) {
                            throw null;
                        }
                        // When the delayCertificationState flag is stored, the saved id and name
                        // are reported again instead of asking the helper app.
                        boolean delayOnOff = MMKV.defaultMMKV().decodeBool("delayCertificationState", false);
                        if (delayOnOff) {
                            if (PluginGlobals.INSTANCE.certificationManager == null) {
                                throw null;
                            }
                            String idCard = MMKV.defaultMMKV().decodeString("certificationId", "");
                            if (AppUtils.isEmpty(idCard)) {
                                idCard = "";
                            } else {
                                // Stored values are Base64 text of UTF-8 bytes. An empty stored
                                // value is kept as "" and not decoded.
                                byte[] decodeIdCard = Base64.decode(idCard.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                idCard = new String(decodeIdCard, StandardCharsets.UTF_8);
                            }

                            if (PluginGlobals.INSTANCE.certificationManager == null) {
                                throw null;
                            }
                            String realName = MMKV.defaultMMKV().decodeString("certificationName", "");
                            if (AppUtils.isEmpty(realName)) {
                                realName = "";
                            } else {
                                byte[] decodeRealName = Base64.decode(realName.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                realName = new String(decodeRealName, StandardCharsets.UTF_8);
                            }

                            // Copies into effectively final locals so the background lambda can
                            // capture them.
                            String finalIdCard = idCard;
                            String finalRealName = realName;
                            Task.call(() -> {
                                DeviceReporter client = new DeviceReporter();
                                StringPair request = new StringPair(finalIdCard, finalRealName);
                                // The report runs on the background executor.
                                // CertificationCallback receives this manager together with the
                                // name and id that were sent.
                                client.report(request, new CertificationCallback(this, finalRealName, finalIdCard));
                                return null;
                            }, Task.BACKGROUND_EXECUTOR);
                        } else {
                            // The helper status result i is moved to the UI thread executor before
                            // any dialog work. A value of i >= 0, with the host app supported,
                            // offers the sync dialog after 300 ms.
                            AntiAddictionManager.fetchAntiAddictionStatus(AppUtils.getContext(), i -> Task.UI_THREAD_EXECUTOR.execute(() -> {
                                if (AntiAddictionManager.isHostAppSupported() && i >= 0) {
                                    // 助手实名，提示用户同步
                                    this.delayHandler.postDelayed(() -> {
                                        // 二次判断请注意
                                        if (getDialogCount(PluginGlobals.INSTANCE.activityTracker.getTopActivity()) > 0) {
                                            return;
                                        }

                                        Activity topActivity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
                                        // The top activity is read again because it can change
                                        // during the 300 ms delay. The dialog is recorded in
                                        // activeDialogs before show().
                                        BaseDialog dialog = new DelayCertificationDialog(topActivity, new DialogParams(topActivity), new CertificationCallbackListener(this));
                                        recordDialog(dialog);
                                        dialog.show();
                                    }, 300);
                                } else {
                                    String message;
                                    // Any i other than -1 and -2 falls through to the install and
                                    // version checks. For example, i = 2 on a device where the
                                    // helper package is installed but isHostAppSupported is false
                                    // gives the low-version message.
                                    if (i == -1) {
                                        message = "助手未实名";
                                    } else if (i == -2) {
                                        message = "无法获取";
                                    } else {
                                        if (!AppUtils.isAppInstalled("com.gh.gamecenter")) {
                                            message = "未安装助手";
                                        } else if (!AntiAddictionManager.isHostAppSupported()) {
                                            message = "助手版本过低";
                                        } else {
                                            message = "无法获取";
                                        }
                                    }

                                    // Same 300 ms delay as the other prompts. showMessageDialog
                                    // repeats the dialog-count check when the post runs.
                                    this.delayHandler.postDelayed(() -> {
                                        showMessageDialog(message);
                                    }, 300);
                                }
                            }));
                        }
                    } else {
                        if (PluginGlobals.INSTANCE.certificationManager == null) {
                            throw null;
                        }
                        // With the certificationChannel flag set, helper status is fetched
                        // asynchronously. Only when both the helper value i and the local state
                        // are >= 0 and differ is the helper value applied. The prompt choice below
                        // still uses the certState read before this call.
                        boolean channelCertificationOnOff = MMKV.defaultMMKV().decodeBool("certificationChannel", false);
                        if (channelCertificationOnOff && AntiAddictionManager.isHostAppSupported()) {
                            AntiAddictionManager.fetchAntiAddictionStatus(AppUtils.getContext(), i -> {
                                int certificationState = PluginGlobals.INSTANCE.certificationManager.getState();
                                if (i >= 0 && certificationState >= 0) {
                                    if (i != certificationState) {
                                        AntiAddictionManager.applyCertificationResult(i);
                                    }
                                }
                            });
                        }

                        // Both prompt methods post with a 300 ms delay, so a pause in that window
                        // cancels them through delayHandler.
                        if (certState == 0) {
                            showCertificationDialog();
                        } else if (certState == 1) {
                            showNoticeDialog();
                        }
                    }
                }
            }
        } else {
            scheduleCheck();
        }
    };

    /**
     * Bound to the main looper, so checkTopActivityTask always runs on the main thread whichever
     * thread calls scheduleCheck.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this manager has
     * to be created on a thread that has a Looper. It carries the 300 ms prompt posts that
     * onActivityPaused clears.
     */
    public final Handler delayHandler = new Handler();

    /**
     * Adds the dialog to activeDialogs under its owner activity, creating that activity's map on
     * first use.
     */
    public final void recordDialog(BaseDialog dialog) {
        Activity activity = dialog.getOwnerActivity();
        HashMap<Integer, BaseDialog> dialogMap = activeDialogs.get(activity);
        if (dialogMap == null) {
            dialogMap = new HashMap<>();
            activeDialogs.put(activity, dialogMap);
        }
        dialogMap.put(dialog.dialogId, dialog);
    }

    /**
     * 计划弹窗
     */
    public void scheduleCheck() {
        // Cancelling first means only one check is ever pending. The delay comes from packConfig,
        // so nothing is scheduled before markReady, which schedules the first check itself.
        cancelScheduledCheck();
        if (this.mainHandler != null && ready) {
            this.mainHandler.postDelayed(this.checkTopActivityTask, PluginGlobals.INSTANCE.packConfig.delayShowFloatWindowsTime);
        }
    }

    /**
     * Starts a background loop that polls every 100 ms until LogReporter.initialized is true,
     * which loadConfigAndInit sets near its end. The loop then reports one local_mod_game_start
     * event and exits.
     */
    public final void startGameStartWatcher() {
        if (!gameStartStarted) {
            Task.BACKGROUND_EXECUTOR.execute(() -> {
                while (true) {
                    LogReporter logReporter = PluginGlobals.INSTANCE.logReporter;
                    if (logReporter != null) {
                        if (logReporter == null) {
                            throw null;
                        }
                        if (LogReporter.initialized) {
                            LogReporter reporter = PluginGlobals.INSTANCE.logReporter;
                            if (reporter == null) {
                                throw null;
                            }

                            Log logItem = new Log();
                            logItem.putContent("event", "local_mod_game_start");
                            reporter.report(logItem);
                            break;
                        }
                    }

                    SystemClock.sleep(100);
                }
            });
            // Set on the calling thread right after queuing. The first lifecycle callback starts
            // the loop, and later callbacks see the flag and do nothing.
            gameStartStarted = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Clears dialog entries held for this activity instance before anything new is recorded
        // for it.
        removeDialogs(activity);
        startGameStartWatcher();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startGameStartWatcher();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Remove-then-add keeps one weak reference per activity and puts the resumed one last.
        ActivityTracker activityTracker = PluginGlobals.INSTANCE.activityTracker;
        activityTracker.remove(activity);
        activityTracker.activities.add(new WeakReference<>(activity));

        startGameStartWatcher();

        if (!startTimeRecorded) {
            EpNetworkTime networkTime = PluginGlobals.INSTANCE.networkTime;
            if (networkTime == null) {
                throw null;
            }
            startTimeRecorded = true;
        }

        if (floatDisabled) return;

        // Every resume restarts polling. scheduleCheck posts only once markReady has set ready.
        scheduleCheck();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pending check and pending dialogs are cancelled so no dialog is shown over a paused
        // activity. The next onResume schedules the check again.
        cancelScheduledCheck();
        // Passing null clears every pending runnable on delayHandler, including the 300 ms prompt
        // posts queued by any method here.
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dismisses and forgets this activity's dialogs, then drops it from the tracker so the
        // tracker holds no reference to a destroyed activity.
        removeDialogs(activity);

        ActivityTracker activityTracker = PluginGlobals.INSTANCE.activityTracker;
        activityTracker.remove(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Activity activity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
        HashMap<Integer, BaseDialog> map = shownDialogs.get(activity);
        if (map != null) {
            Collection<BaseDialog> list = map.values();
            for (BaseDialog dialog : list) {
                if (dialog == null) {
                    throw null;
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        Activity activity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
        HashMap<Integer, BaseDialog> map = shownDialogs.get(activity);
        if (map != null) {
            Collection<BaseDialog> list = map.values();
            for (BaseDialog dialog : list) {
                if (dialog == null) {
                    throw null;
                }
            }
        }
    }

    /**
     * Decides whether prompts may attach to the activity. With no configured class names it uses
     * view heuristics; otherwise it matches the activity's class name against the list.
     */
    public boolean isAttachActivity(Activity activity) {
        MainPluginConfig mainPluginConfig = PluginGlobals.INSTANCE.packConfig.mainPluginConfig;
        List<String> attachList = mainPluginConfig.attachActivityConfig.attachClassName;
        if (attachList == null || attachList.isEmpty()) {
            if (activity instanceof NativeActivity) {
                return true;
            }
            // A SurfaceView anywhere in the activity's views, as found by AppUtils.hasViewOfType,
            // is enough.
            if (AppUtils.hasViewOfType(activity, new Class[]{SurfaceView.class})) {
                return true;
            }

            Window window = activity.getWindow();
            // A WebView counts only when the window has the no-title feature.
            if (window.hasFeature(Window.FEATURE_NO_TITLE)) {
                if (AppUtils.hasViewOfType(activity, new Class[]{WebView.class})) {
                    return true;
                }
            }

            return false;
        }

        String className = activity.getClass().getName();
        for (String attachClass : attachList) {
            // Substring match: an entry "GameActivity" matches "com.example.MainGameActivity" and
            // also "com.example.GameActivityHelper".
            if (className.contains(attachClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Active entries are forgotten without dismissing them, while shown dialogs are dismissed.
     * Afterwards the activity has no entry in either map, so getDialogCount returns 0 for it.
     */
    public final void removeDialogs(Activity activity) {
        HashMap<Integer, BaseDialog> dialogMap = activeDialogs.get(activity);
        if (dialogMap != null) {
            dialogMap.clear();
        }
        activeDialogs.remove(activity);

        dialogMap = shownDialogs.get(activity);
        if (dialogMap != null) {
            Collection<BaseDialog> list = dialogMap.values();
            for (BaseDialog dialog : list) {
                dialog.dismiss();
            }
            dialogMap.clear();
        }

        shownDialogs.remove(activity);
    }

    /**
     * Startup sequence, returning Void so it can run as a Task callable. The steps run in this
     * order: packConfig, network time, the MMKV library and its initialization, device info, the
     * log client, then the config fetch. Later steps read values set by earlier ones.
     */
    public static Void loadConfigAndInit() {
        PluginGlobals globals = PluginGlobals.INSTANCE;

        AssetManager assets = globals.getContext().getAssets();
        byte[] bytes = null;
        // The asset is read fully into memory in 2048-byte chunks. Any read or decode error leaves
        // bytes null, and then packConfig is stored as null.
        try (InputStream in = assets.open("modplugin/mod_config")) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                byte[] temp = new byte[2048];
                int len;
                while ((len = in.read(temp, 0, temp.length)) != -1) {
                    baos.write(temp, 0, len);
                }

                bytes = baos.toByteArray();
            } catch (Exception e) {
                bytes = null;
            }

            if (bytes != null) {
                // A fixed 4-byte header selects the XOR-encoded layout. Without it, the bytes are
                // read as plain UTF-8 JSON.
                boolean preJiaGu = Arrays.equals(new byte[]{0x64, 0x64, 0x6a, 0x6d}, Arrays.copyOfRange(bytes, 0, 4));
                if (preJiaGu) {
                    // 末尾字节为密钥区长度，密钥区每3字节取1字节作为异或密钥
                    int keyLength = bytes[bytes.length - 1];
                    byte[] keyArray = Arrays.copyOfRange(bytes, bytes.length - keyLength - 1, bytes.length - 1);
                    int keyLen = keyArray.length / 3;
                    byte[] key = new byte[keyLen];
                    // Every third byte of the key region, at indices 0, 3, 6 and so on, becomes
                    // key byte i/3. A 6-byte region gives a 2-byte key taken from region bytes 0
                    // and 3.
                    for (int i = 0; i < keyArray.length; i++) {
                        if (i % 3 == 0) {
                            if (i == 0) {
                                key[0] = keyArray[i];
                            } else {
                                key[i / 3] = keyArray[i];
                            }
                        }
                    }

                    byte[] configContentBytes = Arrays.copyOfRange(bytes, 4, bytes.length - keyLength - 1);
                    byte[] decodeBytes = new byte[configContentBytes.length];
                    // The key repeats over the content. With a 2-byte key, content byte 5 is XORed
                    // with key[1], since 5 % 2 = 1.
                    for (int i = 0; i < configContentBytes.length; i++) {
                        decodeBytes[i] = (byte) (configContentBytes[i] ^ key[i % keyLen]);
                    }

                    bytes = decodeBytes;
                }
            }
        } catch (Exception e) {
            bytes = null;
        }

        String config = null;
        if (bytes != null) {
            config = new String(bytes, StandardCharsets.UTF_8);
        }

        PackConfig packConfig = null;
        if (config != null) {
            Gson parser = new Gson();
            // Gson maps the JSON onto PackConfig. The result is stored in globals even when it is
            // null.
            packConfig = parser.fromJson(config, PackConfig.class);
        }

        globals.packConfig = packConfig;


        EpNetworkTime networkTime = PluginGlobals.INSTANCE.networkTime;
        // 3,600,000 ms, the minimum gap between network time syncs.
        int timeInterval = 1000 * 60 * 60; //1小时同步一次
        long localTimeSaved = networkTime.prefs.getLong("localTime", 0);
        boolean syncSuccess = false;
        // The absolute difference means a wall clock moved back by an hour or more also triggers a
        // sync. A saved localTime of 0 on first run always triggers one.
        if (Math.abs(System.currentTimeMillis() - localTimeSaved) >= timeInterval) {
            MainPluginConfig mainPluginConfig = PluginGlobals.INSTANCE.packConfig.mainPluginConfig;
            String baseUrl = mainPluginConfig.baseUrl;
            // The configured time URL contains a ${baseUrl} placeholder, which is replaced with
            // the configured base URL.
            String url = mainPluginConfig.networkTimeUrl.replace("${baseUrl}", baseUrl);

            HttpClient okHttpClient = PluginGlobals.INSTANCE.httpClient;
            if (okHttpClient == null) {
                throw null;
            }
            // Builds a client from the shared one with 1-second timeouts, so a slow time server
            // holds up startup only briefly.
            HttpClient.HttpClientBuilder okHttpClientBuilder = new HttpClient.HttpClientBuilder(okHttpClient);
            okHttpClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(1, TimeUnit.SECONDS);
            okHttpClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
            HttpClient client = new HttpClient(okHttpClientBuilder);

            Request.HttpRequestBuilder requestBuilder = new Request.HttpRequestBuilder();
            requestBuilder.get();
            requestBuilder.url(url);
            requestBuilder.contentType(ContentType.JSON);
            Request request = requestBuilder.build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body;
                    if (body != null) {
                        InputStreamReader reader = new InputStreamReader(body.byteStream());
                        Gson parser = new Gson();
                        EpNetworkTime.TimeInfo timeInfo = parser.fromJson(reader, EpNetworkTime.TimeInfo.class);
                        // The server value is in seconds and is converted to milliseconds. Wall
                        // time and elapsedRealtime are captured at the same point, and the network
                        // and local times are persisted for the fallback below.
                        networkTime.networkTimeAtSync = timeInfo.networkTime * 1000L;
                        networkTime.lastSyncTime = System.currentTimeMillis();
                        networkTime.elapsedTimeAtSync = SystemClock.elapsedRealtime();
                        networkTime.prefs.putLong("networkTime", networkTime.networkTimeAtSync);
                        networkTime.prefs.putLong("localTime", networkTime.lastSyncTime);

                        networkTime.synced = true;
                        syncSuccess = true;
                    } else {
                        throw new IOException("response body is null");
                    }
                } else {
                    throw new IOException("response error code:" + response.code);
                }
            } catch (HttpException | NetworkException e) {
            } catch (IOException e) {
            }
        }

        // The fallback runs after a failed request and also when no sync was due, that is, when
        // the saved local time is less than an hour from now.
        if (!syncSuccess) {
            long networkTimeSaved = networkTime.prefs.getLong("networkTime", 0);
            localTimeSaved = networkTime.prefs.getLong("localTime", 0);
            // 没有同步过时间
            if (networkTimeSaved == 0) {
                networkTime.synced = false;
            } else {
                // Advances the saved network time by the local time passed since the save. With
                // saved network 1,000,000, saved local 900,000 and now 950,000, the result is
                // 1,050,000.
                networkTime.networkTimeAtSync = System.currentTimeMillis() - localTimeSaved + networkTimeSaved;
                networkTime.elapsedTimeAtSync = SystemClock.elapsedRealtime();
                networkTime.synced = true;
            }
        }

        CertificationManager certification = PluginGlobals.INSTANCE.certificationManager;
        if (certification == null) {
            throw null;
        }
        NativeAbiDetector abiResolver = new NativeAbiDetector();
        // The detected ABI selects which lib/ directory inside the APK holds the MMKV library.
        int abi = abiResolver.getEabi();

        NativeLibLocator nativeLibLocator = PluginGlobals.INSTANCE.nativeLibLocator;
        if (nativeLibLocator == null) {
            throw null;
        }
        String mmkvPath = "libmmkv.so";
        String archPath = nativeLibLocator.abiDirName(abi);
        Locale locale = Locale.getDefault();
        // Builds the entry path lib/<abi dir>/libmmkv.so using the default locale.
        String destPath = String.format(locale, "lib/%s/%s", archPath, mmkvPath);
        File apkFile = nativeLibLocator.apkFile;
        File unzippedFile = new File(nativeLibLocator.libDir, mmkvPath);
        // An extracted copy is reused only when its length equals the APK entry's uncompressed
        // size. Otherwise the entry is extracted again.
        if (unzippedFile.exists() && unzippedFile.isFile()) {
            // 找不到条目或读取失败时按 -1 处理，从而重新解压
            long size = -1L;
            try (ZipFile zf = new ZipFile(apkFile)) {
                Enumeration<? extends ZipEntry> enu = zf.entries();
                while (enu.hasMoreElements()) {
                    ZipEntry s = enu.nextElement();
                    String name = s.getName();
                    // Backslashes are normalized and any name containing ../ is skipped, so such
                    // an entry is never matched.
                    name = name.replace("\\", "/");

                    if (name.contains("../")) {
                        continue;
                    }

                    if (name.equals(destPath)) {
                        // getSize returns -1 when the size is unknown. That never equals a file
                        // length, so the library is re-extracted.
                        size = s.getSize();
                        break;
                    }
                }
            } catch (Exception e) {
                size = -1L;
            }
            long fileLength = unzippedFile.length();
            if (size != fileLength) {
                AppUtils.extractZipEntry(apkFile, unzippedFile, destPath);
            }
        } else {
            AppUtils.extractZipEntry(apkFile, unzippedFile, destPath);
        }

        File filesDir = nativeLibLocator.filesDir;
        // MMKV must be initialized here, before the defaultMMKV reads below and the ones in the
        // check task. Its root is filesDir/mmkv, logging is off, and MmkvHandler is given the
        // certification manager.
        MMKV.initialize(new File(filesDir, "mmkv").getAbsolutePath(), new MmkvHandler(certification), MMKVLogLevel.LevelNone);

        // The stored flag defaults to true, so only the first run sees true. That run writes false
        // and records its start time from networkTime, which relies on the sync above.
        certification.firstStart = MMKV.defaultMMKV().decodeBool("appFirstStart", true);
        if (certification.firstStart) {
            MMKV.defaultMMKV().encode("appFirstStart", false);
            long startTime = PluginGlobals.INSTANCE.networkTime.getCurrentTime();
            MMKV.defaultMMKV().encode("appFirstStartTime", startTime);
        }

        LogReporter logReporter = PluginGlobals.INSTANCE.logReporter;
        if (logReporter == null) {
            throw null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        logReporter.appInfo = deviceInfo;
        deviceInfo.platform = "android";
        RomType deviceChannel = DeviceProvider.detect(null);
        // DeviceProvider.detect(null) supplies the channel code and name. A null fullVersion is
        // appended as the text "null".
        deviceInfo.channelCode = deviceChannel.majorVersion;
        String channelState = deviceChannel.fullVersion;
        if (channelState == null) {
            channelState = "null";
        }
        deviceInfo.channelName = deviceChannel.name() + channelState;
        String deviceModel = Build.MODEL;
        if (deviceModel == null) {
            deviceModel = "";
        }
        deviceInfo.model = deviceModel;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.sdkVersion = StringBuilderHelper.newBuilder("").append(Build.VERSION.SDK_INT).toString();
        String androidId = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Both a null ID and this one fixed value are stored as an empty string.
        if ("9774d56d682e549c".equals(androidId) || androidId == null) {
            androidId = "";
        }
        deviceInfo.androidId = androidId;

        PackageManager pm = AppUtils.getContext().getPackageManager();
        String packageName = AppUtils.getContext().getPackageName();
        ApplicationInfo applicationInfo = AppUtils.getContext().getApplicationInfo();
        deviceInfo.packageName = packageName;
        deviceInfo.appName = applicationInfo.loadLabel(pm).toString();
        // The boolean values are turned into "true" or "false" strings through the builder helper.
        deviceInfo.firstStart = StringBuilderHelper.newBuilder("").append(PluginGlobals.INSTANCE.certificationManager.firstStart).toString();
        deviceInfo.helperInstalled = StringBuilderHelper.newBuilder("").append(AppUtils.isAppInstalled("com.gh.gamecenter")).toString();
        deviceInfo.hostPackageName = PluginGlobals.INSTANCE.getContext().getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            deviceInfo.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            deviceInfo.versionName = "0.0.0";
        }
        deviceInfo.pluginVersion = "1.4.4";
        if (PluginGlobals.INSTANCE.certificationManager == null) {
            throw null;
        }
        String uuid = MMKV.defaultMMKV().decodeString("uuid", "");
        if (AppUtils.isEmpty(uuid)) {
            // Generated once and persisted. Removing the hyphens leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().trim().replaceAll("[-]*", "");
            MMKV.defaultMMKV().encode("uuid", uuid);
        }
        deviceInfo.uuid = uuid;

        try {
            LogProducerConfig sdkLogProducerConfig = new LogProducerConfig("cn-qingdao.log.aliyuncs.com", "plugin-statistics", "plugin_qa", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            // Sizing: 4 * 6 * 1024 * 1024 = 25,165,824 bytes per packet, 1024 logs per packet, a
            // 15,000 ms packet timeout, a 134,217,728-byte (128 MiB) buffer and 5 send threads.
            // The second config uses the same values with a different third argument.
            int packetLogByte = 4 * 6 * 1024 * 1024;
            sdkLogProducerConfig.setPacketLogBytes(packetLogByte);

            int packetLogCount = 1024;
            sdkLogProducerConfig.setPacketLogCount(packetLogCount);

            int packetTimeout = 3000 * 5;
            sdkLogProducerConfig.setPacketTimeout(packetTimeout);

            int maxBufferLimit = 64 * 1024 * 2 * 1024;
            sdkLogProducerConfig.setMaxBufferLimit(maxBufferLimit);

            int sendThreadCount = 5;
            sdkLogProducerConfig.setSendThreadCount(sendThreadCount);

            LogProducerConfig logProducerConfig = new LogProducerConfig("cn-qingdao.log.aliyuncs.com", "plugin-statistics", "local_mod", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            packetLogByte = 4 * 6 * 1024 * 1024;
            logProducerConfig.setPacketLogBytes(packetLogByte);

            packetLogCount = 1024;
            logProducerConfig.setPacketLogCount(packetLogCount);

            packetTimeout = 3000 * 5;
            logProducerConfig.setPacketTimeout(packetTimeout);

            maxBufferLimit = 64 * 1024 * 2 * 1024;
            logProducerConfig.setMaxBufferLimit(maxBufferLimit);

            sendThreadCount = 5;
            logProducerConfig.setSendThreadCount(sendThreadCount);

            // LogProducerCallback is given the reporter and receives the send results for this
            // client.
            logReporter.client = new LogProducerClient(logProducerConfig, new LogProducerCallback(logReporter));
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
        // Set even when building the client threw, so the game-start watcher stops waiting in both
        // cases.
        LogReporter.initialized = true;

        ConfigFetcher fetcher = new ConfigFetcher();
        // When fetch(4) returns a nonzero value, FetchTask is queued on the background executor. A
        // zero return ends startup here.
        if (fetcher.fetch(4) != 0) {
            Task.call(new FetchTask(fetcher), Task.BACKGROUND_EXECUTOR);
        }
        return null;
    }

    /**
     * Blocks the calling thread. It makes up to 16 attempts (attempt 0 through 15), stops after
     * the first response that parses, and swallows request failures between attempts.
     */
    public static Void fetchWithRetry(ConfigFetcher fetcher) {
        if (fetcher == null) {
            throw null;
        }

        HttpClient httpClient = PluginGlobals.INSTANCE.httpClient;
        if (httpClient == null) {
            throw null;
        }
        HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder(httpClient);
        // 12-second timeouts on a copy of the shared client, well above the 1-second time-sync
        // client.
        builder.connectTimeout(12, TimeUnit.SECONDS);
        builder.writeTimeout(12, TimeUnit.SECONDS);
        builder.readTimeout(12, TimeUnit.SECONDS);
        HttpClient okHttpClient = new HttpClient(builder);

        String url = fetcher.buildUrl();
        Request.HttpRequestBuilder requestBuilder = new Request.HttpRequestBuilder();
        requestBuilder.contentType(ContentType.JSON);
        requestBuilder.get();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        Random random = new Random();
        // nextInt(4000) returns 0 to 3999, % 4001 leaves that unchanged, and adding 4000 gives a
        // step of 4000 to 7999 ms, chosen once per call.
        int baseDelayMs = (random.nextInt(4_000) % 4_001) + 4_000;
        long delayMs = 2_000L;
        final int maxRetryCount = 15;

        boolean success = false;
        for (int attempt = 0; attempt <= maxRetryCount && !success; attempt++) {
            try (Response response = okHttpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body;
                    if (body != null) {
                        InputStream in = body.byteStream();
                        fetcher.parse(in);
                        success = true;
                    } else {
                        throw new IOException("response body is null");
                    }
                } else {
                    throw new IOException("response error code:" + response.code);
                }
            } catch (HttpException | NetworkException e) {
            } catch (IOException e) {
            }

            // The wait grows by one step per attempt until it reaches 60 s. With a 5000 ms step
            // the waits run 7 s, 12 s, and so on up to 57 s, then stay at 62 s.
            if (delayMs < 60_000L) {
                delayMs += baseDelayMs;
            }

            long tickUptime = SystemClock.elapsedRealtime();
            // Waits in 1-second sleeps measured with elapsedRealtime, so the wait ignores
            // wall-clock changes and rounds up to whole seconds.
            while ((SystemClock.elapsedRealtime() - tickUptime) < delayMs) {
                SystemClock.sleep(1000);
            }
        }

        return null;
    }

    /**
     * Blocks until an attachable activity is on top and then signals the update handler. It polls
     * every 200 ms and schedules another check when there is no update.
     */
    public static Void waitForActivityThenNotify(UpdateChecker updateChecker, Task<Void> taskRunner) {
        if (updateChecker.hasNewerVersion()) {
            while (true) {
                Activity activity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
                if (PluginGlobals.INSTANCE.floatWindowManager.isAttachActivity(activity)) {
                    // Message 1 on updateHandler is the cue for the update prompt once an
                    // attachable activity is on top.
                    updateChecker.updateHandler.sendEmptyMessage(1);
                    break;
                } else {
                    SystemClock.sleep(200);
                }
            }
        } else {
            PluginGlobals.INSTANCE.floatWindowManager.scheduleCheck();
        }
        return null;
    }

    /**
     * Shows MessageDialog on the top activity unless that activity already shows a dialog. The
     * dialog is recorded before show().
     */
    public void showMessageDialog(String message) {
        if (getDialogCount(PluginGlobals.INSTANCE.activityTracker.getTopActivity()) > 0) {
            return;
        }

        Activity activity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
        BaseDialog dialog = new MessageDialog(activity, new DialogParams(activity), message);
        recordDialog(dialog);
        dialog.show();
    }

    /**
     * Counts shown dialogs, not active ones. An activity with no map, including a null one, counts
     * as 0.
     */
    public final int getDialogCount(Activity activity) {
        HashMap<Integer, BaseDialog> dialogMap = shownDialogs.get(activity);
        if (dialogMap != null) {
            return dialogMap.size();
        } else {
            return 0;
        }
    }

    public final void addShowingDialog(Activity activity, int dialogId, BaseDialog dialog) {
        // Creates the activity's map on first use. A repeated dialogId replaces the earlier
        // dialog.
        shownDialogs.computeIfAbsent(activity, key -> new HashMap<>()).put(dialogId, dialog);
    }

    public final void removeShowingDialog(Activity activity, int dialogId) {
        HashMap<Integer, BaseDialog> dialogMap = shownDialogs.get(activity);
        if (dialogMap != null) {
            dialogMap.remove(dialogId);
        }
    }

    public final void removeActiveDialog(Activity activity, int dialogId) {
        HashMap<Integer, BaseDialog> dialogMap = activeDialogs.get(activity);
        if (dialogMap != null) {
            dialogMap.remove(dialogId);
        }
    }

    /**
     * Takes a Task parameter so it can run as a continuation. ready must be set first, because
     * scheduleCheck posts only when ready is true.
     */
    public Void markReady(Task<Void> taskRunner) {
        ready = true;
        scheduleCheck();
        return null;
    }

    public final void cancelScheduledCheck() {
        Handler handler = mainHandler;
        if (handler != null) {
            // removeCallbacks drops every pending post of the check task from mainHandler.
            handler.removeCallbacks(checkTopActivityTask);
        }
    }

    public boolean startTimeRecorded;
    public boolean dialogShowing;
    public String tag;

    /**
     * Posts MinorPromptDialog after 300 ms. The dialog count is checked again when the post runs,
     * because another prompt may have appeared during the delay.
     */
    public void showCertificationDialog() {
        delayHandler.postDelayed(() -> {
            if (getDialogCount(PluginGlobals.INSTANCE.activityTracker.getTopActivity()) > 0) {
                return;
            }

            Activity topActivity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
            DialogParams helper = new DialogParams(topActivity);
            BaseDialog dialog = new MinorPromptDialog(topActivity, helper);
            recordDialog(dialog);
            dialog.show();
        }, 300);
    }

    /**
     * Same delayed, re-checked pattern as showCertificationDialog, but for NoticeDialog, used for
     * certification state 1.
     */
    public void showNoticeDialog() {
        delayHandler.postDelayed(() -> {
            if (getDialogCount(PluginGlobals.INSTANCE.activityTracker.getTopActivity()) > 0) {
                return;
            }

            Activity topActivity = PluginGlobals.INSTANCE.activityTracker.getTopActivity();
            DialogParams helper = new DialogParams(topActivity);
            BaseDialog dialog = new NoticeDialog(topActivity, helper);
            recordDialog(dialog);
            dialog.show();
        }, 300);
    }
}
