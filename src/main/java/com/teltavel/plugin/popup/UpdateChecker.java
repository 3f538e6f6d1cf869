/*
 * Decides whether a newer build of this app has been published and prompts the user about it.
 * fetchDigest downloads a JSON digest, keeps the entry matching this app's package name and
 * records the local versionName. hasNewerVersion then compares the two, so it can only return true
 * after a fetch. On message 1, updateHandler shows an UpdatePromptDialog over the top activity,
 * with buttons leading to onCancelClick and onUpdateClick.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.teltavel.plugin.main.logic.model.PluginAppDigest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * 更新检测器
 */
public class UpdateChecker {
  public PluginAppDigest.ApkDigest apkDigest;
  public String localVersion;
  /**
   * Once true, fetchDigest returns at once, so the digest is loaded at most once per instance.
   */
  public boolean digestLoaded;
  public Handler updateHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        Activity activity=PluginGlobals.INSTANCE.activityTracker.getTopActivity();
        DialogParams params = new DialogParams(activity);
        UpdatePromptDialog.Builder builder = UpdatePromptDialog.newBuilder();
        ConfigManager configManager = PluginGlobals.INSTANCE.configManager;
        String tips;
        // Force mode hides the builder's negative button and uses the force tips; otherwise the
        // prompt tips are used.
        if (configManager.isForceUpdate()) {//强制更新
          builder.setHideNegative(true);
          tips = configManager.remoteConfig.forceUpdateTips;
        } else {//提示更新
          tips = configManager.remoteConfig.toastUpdateTips;
        }
        builder.setTitle("提示").setContent(tips).setPositiveLabel("取消")
            .setPositiveAction(UpdateChecker::onCancelClick)
            .setNegativeLabel("前往更新")
            .setNegativeAction((d, v) -> onUpdateClick(configManager, d, v))
            .setCancelOnTouchOutside(false);
        UpdatePromptDialog dialog = new UpdatePromptDialog(activity, params, builder, null);
        dialog.show();
      }
    }
  };

  public boolean hasNewerVersion() {
    if (apkDigest != null) {
      try {
        // True only when the published version is strictly greater; a non-numeric segment throws
        // NumberFormatException and counts as no update.
        return compareVersion(apkDigest.version, localVersion) == 1;
      } catch (NumberFormatException e) {
      }
    }
    return false;
  }

  public final String buildDigestUrl() {
    String gameId = PluginGlobals.INSTANCE.packConfig.gameId;
    String pluginAppDigestUrl = PluginGlobals.INSTANCE.configManager.remoteConfig.otherApi.pluginAppDigestUrl;
    // Replaces every literal ${gameId} placeholder; for example, digest/${gameId} with game id
    // 1001 becomes digest/1001.
    return pluginAppDigestUrl.replace("${gameId}", gameId);
  }

  /**
   * 获取说明文件，非线程安全
   */
  public Void fetchDigest() {
    if (digestLoaded) {
      return null;
    }
    // Derives a client with 3-second connect, read and write timeouts from the global one.
    HttpClient client = PluginGlobals.INSTANCE.httpClient.newBuilder()
        .connectTimeout(3L, TimeUnit.SECONDS)
        .readTimeout(3L, TimeUnit.SECONDS)
        .writeTimeout(3L, TimeUnit.SECONDS)
        .build();
    Request request = new Request.HttpRequestBuilder()
        .get()
        .url(buildDigestUrl())
        .build();
    final long maxTryTime = 2000;
    final int maxRetry = 5;
    long startTime = SystemClock.elapsedRealtime();
    long usedTime = 0;
    // Each pass sleeps 500 ms, so the 2000 ms budget ends the loop after at most four attempts; a
    // loaded digest ends it after the current pass.
    for (int retry = 0; usedTime < maxTryTime && retry <= maxRetry && !digestLoaded; retry++) {
      try (Response response = client.newCall(request).execute()) {
        if (response.isSuccessful()) {
          ResponseBody body = response.body;
          if (body == null) {
            throw new IOException("response body is null");
          }
          InputStreamReader in = new InputStreamReader(body.byteStream());
          PluginAppDigest digest = new Gson().fromJson(in, PluginAppDigest.class);
          String currPackageName = PluginGlobals.INSTANCE.logReporter.appInfo.packageName;
          // There is no break: with several case-insensitive matches the last one wins, and with
          // none, apkDigest keeps its earlier value.
          for (PluginAppDigest.ApkDigest item : digest.apkDigestList) {
            if (currPackageName.equalsIgnoreCase(item.packageName)) {
              apkDigest = item;
            }
          }
          localVersion = PluginGlobals.INSTANCE.logReporter.appInfo.versionName;
          digestLoaded = true;
        } else {
          throw new IOException("response error code:" + response.code);
        }
      } catch (JsonSyntaxException | JsonIOException e) {
      } catch (IOException e) {
      }
      // Failed JSON or I/O attempts, including bad status codes and a null body, are swallowed
      // above and retried after this pause; the pause also follows a success.
      SystemClock.sleep(500);
      // The whole time since startTime. Passes ending at 600 ms and 1200 ms give usedTime 1200.
      usedTime = SystemClock.elapsedRealtime() - startTime;
    }
    return null;
  }

  /**
   * Logs the choice, closes the dialog and asks the window manager to schedule its next check.
   */
  public static void onCancelClick(BaseDialog d, View view) {
    PluginGlobals.INSTANCE.logReporter.recordEvent("提示更新", "取消");
    d.dismiss();
    PluginGlobals.INSTANCE.floatWindowManager.scheduleCheck();
  }

  public void onUpdateClick(ConfigManager configManager, BaseDialog d, View view) {
    boolean forceUpdate = configManager.isForceUpdate();
    String action = forceUpdate ? "强制更新" : "提示更新";
    if (!forceUpdate) {
      d.dismiss();
      PluginGlobals.INSTANCE.floatWindowManager.scheduleCheck();
    }
    // If the package named by haloAssistantPackageName is installed, its jump URL is opened with
    // this app's package name filled in, and the click is logged. Otherwise the remote assistant
    // download URL is opened without logging.
    if (AppUtils.isAppInstalled(
        PluginGlobals.INSTANCE.packConfig.mainPluginConfig.haloAssistantPackageName)) {
      String packageName = PluginGlobals.INSTANCE.logReporter.appInfo.packageName;
      String downloadUrl = PluginGlobals.INSTANCE.packConfig.mainPluginConfig.jumpAssistantDownloadUrl
          .replace("${packageName}", packageName);
      Uri uri = Uri.parse(downloadUrl);
      JumpInterceptHelper.openUri(uri);
      PluginGlobals.INSTANCE.logReporter.recordEvent(action, "立即更新");
    } else {
      JumpInterceptHelper.openUri(Uri.parse(configManager.remoteConfig.otherApi.assistantAppDownloadUrl));
    }
  }

  /**
   * @param v1 版本号
   * @param v2 版本号
   * @return v1 大: 1, 等于: 0, 小: -1
   */
  public static int compareVersion(String v1, String v2) {
    // Equal strings return before any parsing, so even equal non-numeric versions give 0.
    if (v1.equals(v2)) {
      return 0;
    }
    String[] version1Array = v1.split("\\.");
    String[] version2Array = v2.split("\\.");
    int idx = 0;
    int minLength = Math.min(version1Array.length, version2Array.length);
    int diff = 0;
    while (idx < minLength) {
      diff = Integer.parseInt(version1Array[idx]) - Integer.parseInt(version2Array[idx]);
      if (diff != 0) {
        break;
      }
      idx++;
    }
    // With an equal shared prefix, only a non-zero extra segment decides: 1.2.0 vs 1.2 gives 0,
    // and 1.2 vs 1.2.1 gives -1.
    if (diff == 0) {
      for (int i = idx; i < version1Array.length; i++) {
        if (Integer.parseInt(version1Array[i]) > 0) {
          return 1;
        }
      }

      for (int i = idx; i < version2Array.length; i++) {
        if (Integer.parseInt(version2Array[i]) > 0) {
          return -1;
        }
      }

      return 0;
    } else {
      // Segments compare as numbers, not text: 1.10 vs 1.9 gives 10 - 9 = 1, so the result is 1.
      return diff > 0 ? 1 : -1;
    }
  }
}
