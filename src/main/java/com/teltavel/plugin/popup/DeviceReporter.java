/*
 * Posts a device's id and name as a JSON object to the configured certification URL and reports
 * the outcome to a ReportCallback. report builds a client with 3-second timeouts from the shared
 * one, encodes the body as UTF-8 JSON and enqueues the call, so it returns before any response
 * arrives. Later the HTTP callback passes a Gson-parsed MinorBody to onSuccess or a BadRequest to
 * onError.
 */
package com.teltavel.plugin.popup;

import com.google.gson.Gson;
import com.teltavel.plugin.main.logic.certification.BadRequest;
import com.teltavel.plugin.main.logic.certification.MinorBody;
import com.teltavel.plugin.main.logic.packconfig.model.MainPluginConfig;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DeviceReporter {

    /**
     * deviceInfo.key becomes the id field and deviceInfo.value the name field. A missing shared
     * client throws NullPointerException, which is rethrown unchecked.
     */
    public void report(final StringPair deviceInfo, final ReportCallback callback) {
        try {
            HttpClient httpClient = PluginGlobals.INSTANCE.httpClient;
            if (httpClient == null) {
                throw null;
            }
            HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder(httpClient);
            builder.connectTimeout(3L, TimeUnit.SECONDS);
            builder.writeTimeout(3L, TimeUnit.SECONDS);
            builder.readTimeout(3L, TimeUnit.SECONDS);
            HttpClient client = new HttpClient(builder);
            MediaType mediaType = MediaType.Companion.get("application/json; charset=utf-8");
            JSONObject deviceInfoJson = new JSONObject();
            deviceInfoJson.put("id", deviceInfo.key);
            deviceInfoJson.put("name", deviceInfo.value);
            String json = String.valueOf(deviceInfoJson);
            Charset charset = Charsets.UTF_8;
            // Uses the charset named by the media type. If it names none, UTF-8 is used and is
            // also appended to the media type, so the declared type matches the encoded bytes.
            if (mediaType != null) {
                charset = MediaType.charset(mediaType, null, 1);
                if (charset == null) {
                    charset = Charsets.UTF_8;
                    mediaType = MediaType.Companion.get(mediaType + "; charset=utf-8");
                }
            }
            byte[] bytes = json.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
            // The whole array, from offset 0 for bytes.length, becomes the request body.
            RequestBody requestBody = RequestBody.Companion.create(bytes, mediaType, 0, bytes.length);
            MainPluginConfig mainPluginConfig = PluginGlobals.INSTANCE.packConfig.mainPluginConfig;
            String baseUrl = mainPluginConfig.baseUrl;
            // Only ${baseUrl} is substituted in the certification URL template.
            String url = mainPluginConfig.certificationUrl.replace("${baseUrl}", baseUrl);
            Request.HttpRequestBuilder requestBuilder = new Request.HttpRequestBuilder();
            requestBuilder.protocol(Protocol.HTTP_1_1);
            requestBuilder.url(url);
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();
            Call call = client.newCall(request);
            // The anonymous callback captures deviceInfo and callback, and it hands deviceInfo
            // back on errors so the caller can tell which report failed.
            call.enqueue(new com.teltavel.plugin.popup.Callback() {

                public void onResponse(final Call call, final Response response) {
                    // On success the trimmed body text is parsed as a MinorBody. On any other
                    // status a body, if present, is parsed as a BadRequest; without a body,
                    // onError gets null.
                    if (response.isSuccessful()) {
                        String str = response.body.string().trim();
                        MinorBody minorBody = new Gson().fromJson(str, MinorBody.class);
                        callback.onSuccess(minorBody);
                    } else {
                        ResponseBody body = response.body;
                        if (body != null) {
                            String str = body.string();
                            BadRequest badRequest = new Gson().fromJson(str, BadRequest.class);
                            callback.onError(badRequest, deviceInfo);
                        } else {
                            callback.onError(null, deviceInfo);
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            // Exceptions thrown while building the request, such as the checked JSONException from
            // JSONObject.put, are rethrown as is; failures inside onResponse happen later and
            // don't pass through here.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
