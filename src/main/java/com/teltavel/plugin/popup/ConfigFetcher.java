/*
 * Fetches the plugin config over HTTP with short timeouts and bounded retries, parses it with Gson
 * and installs it as the config manager's remote config. fetch builds a client from the shared one
 * and requests the URL from buildUrl. It buffers the body so the bytes can be parsed and then
 * replayed into writeCache, and it falls back to readCachedConfig when no attempt succeeds. The
 * result code is 0 for a fresh download, 1 when the cached file was used and 3 when neither
 * produced a config.
 */
package com.teltavel.plugin.popup;

import android.os.SystemClock;

import com.google.gson.Gson;

import com.teltavel.plugin.main.logic.model.EpPluginConfig;
import com.teltavel.plugin.main.logic.packconfig.model.MainPluginConfig;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the plugin config, installs it on configManager and mirrors it to
 * diskCache/epPluginConfigData.json, using that file when every download fails.
 */
public class ConfigFetcher {

    /**
     * maxRetry counts extra attempts: the loop runs while i <= maxRetry, so 0 allows exactly one
     * try. A missing shared client makes throw null raise a NullPointerException, which is
     * rethrown unchecked.
     */
    public int fetch(final int maxRetry) {
        try {
            final HttpClient sharedClient = PluginGlobals.INSTANCE.httpClient;
            if (null == sharedClient) {
                throw null;
            }
            // Builds a client from the shared one with 3-second connect, write and read timeouts.
            HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder(sharedClient);
            builder.connectTimeout(3L, TimeUnit.SECONDS);
            builder.writeTimeout(3L, TimeUnit.SECONDS);
            builder.readTimeout(3L, TimeUnit.SECONDS);
            final HttpClient httpClient = new HttpClient(builder);
            final String url = this.buildUrl();

            final Request.HttpRequestBuilder requestBuilder = new Request.HttpRequestBuilder();
            requestBuilder.protocol(Protocol.HTTP_1_1);
            requestBuilder.get();
            requestBuilder.url(url);
            final Request request = requestBuilder.build();
            boolean isSuccess = false;
            // usedTime is measured only after each attempt and its 500 ms pause, so the 2-second
            // limit is checked between attempts: an attempt starting at 1.9 s still runs fully,
            // and one attempt that times out after 3 s ends the loop.
            long usedTime = 0;
            final long startTime = SystemClock.elapsedRealtime();
            // retries until success, the retry count is used up or the time since the first try reaches 2 seconds
            for (int i = 0; usedTime < 2000 && i <= maxRetry && !isSuccess; i++, usedTime = SystemClock.elapsedRealtime() - startTime) {
                try {
                    // try-with-resources closes the response on every path, including the
                    // IOExceptions thrown for a failed status or a missing body.
                    try (Response response = httpClient.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("response error code:" + response.code);
                        }

                        final ResponseBody responseBody = response.body;
                        if (null == responseBody) {
                            throw new IOException("response body is null");
                        }

                        // Reads the whole body into memory in 1 KB chunks, so the same bytes can
                        // be parsed and afterwards written to the cache.
                        final InputStream inputStream = responseBody.byteStream();
                        final ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int len;
                        byte[] bytes = new byte[1024];
                        while ((len = inputStream.read(bytes)) > -1) {
                            os.write(bytes, 0, len);
                        }
                        os.flush();
                        inputStream.close();

                        final ByteArrayInputStream finalInput = new ByteArrayInputStream(os.toByteArray());
                        // On a ByteArrayInputStream, mark records position 0 whatever the limit,
                        // so the reset before writeCache rewinds to the start after Gson has
                        // consumed the reader.
                        finalInput.mark(0);

                        final EpPluginConfig config = new Gson().fromJson(new InputStreamReader(finalInput), EpPluginConfig.class);
                        // The config is installed before the cache write, so it stays in place
                        // even if writing the cache later throws.
                        PluginGlobals.INSTANCE.configManager.remoteConfig = config;

                        if (null == PluginGlobals.INSTANCE.configManager) {
                            throw null;
                        }

                        finalInput.reset();
                        this.writeCache(finalInput);
                        isSuccess = true;
                    }
                } catch (final HttpException | NetworkException e) {
                } catch (final IOException e) {
                }
                // Runs after every attempt, successful or not; the failures caught above end only
                // the current attempt, so the loop pauses here before it retries or exits.
                SystemClock.sleep(500);
            }
            // Falls back to the disk copy only when every attempt failed; 1 signals a cached
            // config, 3 that neither the download nor the cache produced one.
            if (!isSuccess) {
                final EpPluginConfig cachedConfig = this.readCachedConfig();
                if (cachedConfig != null) {
                    PluginGlobals.INSTANCE.configManager.remoteConfig = cachedConfig;
                    return 1;
                }
                return 3;
            }
            return 0;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fills the ${baseUrl}, ${pluginId} and ${timestamp} placeholders of the configured template.
     * The timestamp is getCurrentTime() divided by 1000 and floored to a multiple of 300, so calls
     * in the same window build one URL: 1000123456 gives 1000123, then 3333 windows, giving
     * 999900.
     */
    public final String buildUrl() {
        final PackConfig config = PluginGlobals.INSTANCE.packConfig;
        final MainPluginConfig mainConfig = config.mainPluginConfig;
        final String baseUrl = mainConfig.baseUrl;
        String timestamp = String.valueOf((int) (PluginGlobals.INSTANCE.networkTime.getCurrentTime() / 1000L / 300L) * 300L);
        return mainConfig.pluginConfigUrl
                .replace("${baseUrl}", baseUrl)
                .replace("${pluginId}", config.pluginId)
                .replace("${timestamp}", timestamp);
    }

    /**
     * Parses a downloaded config and installs it as the remote config.
     */
    public void parse(InputStream in) {
        // Unlike fetch, this writes no copy to the disk cache.
        PluginGlobals.INSTANCE.configManager.remoteConfig = new Gson().fromJson(new InputStreamReader(in), EpPluginConfig.class);
    }

    /**
     * Any failure to open or parse the cache file, including its absence, yields null instead of
     * an exception; a missing app config still throws NullPointerException.
     */
    public final EpPluginConfig readCachedConfig() {
        final AppConfig config = PluginGlobals.INSTANCE.appConfig;
        if (null == config) {
            throw null;
        }
        final File cachePath = new File(config.rootDir, "diskCache");
        final File jsonDataFile = new File(cachePath, "epPluginConfigData.json");
        try (FileInputStream fileInputStream = new FileInputStream(jsonDataFile);
             InputStreamReader reader = new InputStreamReader(fileInputStream)) {
            return new Gson().fromJson(reader, EpPluginConfig.class);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Writes to the same rootDir/diskCache/epPluginConfigData.json path that readCachedConfig
     * reads, consuming the stream from its current position.
     */
    public final void writeCache(final InputStream inputStream) {
        final AppConfig config = PluginGlobals.INSTANCE.appConfig;
        if (null == config) {
            throw null;
        }
        final File cachePath = new File(config.rootDir, "diskCache");
        final File jsonDataFile = new File(cachePath, "epPluginConfigData.json");
        FileUtil.writeStream(jsonDataFile, inputStream);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes through without being wrapped;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
