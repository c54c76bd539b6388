/*
 * Sends signed form posts to the SDK server and hands typed answers back to callers. postRequest
 * signs the request on the calling thread, then runs post and parse on one shared single-thread
 * executor, so requests go out one at a time in call order. deliver then posts the outcome to the
 * main looper through mainHandler. Any exception while sending or parsing becomes the error text
 * of a Request_Error failure. The base address is read from the system property on every post, so
 * a change takes effect from the next request.
 */
package com.lanlavo.sdk.server.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.client.errcode.ServerStatus;
import com.lanlavo.sdk.network.callback.OnServerDataListener;
import com.lanlavo.sdk.util.ApiSigner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the SDK's server. The server's address is the system property lanlavo.server.
 */
public class ApiManager {
    public static final String SERVER_PROPERTY = "lanlavo.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8630";

    /**
     * One worker shared by every call: a slow or timed-out request holds back the ones queued
     * behind it, by up to the 5 s connect plus 10 s read timeouts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * ensures only one is built even when first calls race.
     */
    private static class SingletonHolder {
        private static final ApiManager INSTANCE = new ApiManager();
    }

    public static ApiManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Posts the signed JSON of request to the server's api off the main thread. The answer comes
     * back on the main thread: onSuccess for ServerStatus.Succeed, onFailure with the server's
     * code otherwise, and Request_Error when there is no answer.
     */
    public <T> void postRequest(final String api, final Object request, final OnServerDataListener<T> listener) {
        // Signing runs before the task is queued, so an exception here reaches the caller of
        // postRequest rather than the listener.
        final String[] signed = ApiSigner.toSignedJson(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseRespEntity<T> result = null;
                String error = null;
                try {
                    result = parse(post(api, signed), listener);
                } catch (Exception e) {
                    error = e.toString();
                }
                // Runs on both paths. A null result with no error, as when Gson reads an empty
                // body and returns null, is reported as "No answer".
                deliver(result, error, listener);
            }
        });
    }

    private <T> void deliver(final BaseRespEntity<T> result, final String error, final OnServerDataListener<T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onFailure(ServerStatus.Request_Error, error == null ? "No answer" : error);
                } else if (result.code == ServerStatus.Succeed) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(result.code, result.msg);
                }
            }
        });
    }

    private static String post(String api, String[] signed) throws Exception {
        // The api name goes after a slash, so api "print" with the default base ends in "/print".
        URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/" + api);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Only the JSON part is URL-encoded; signed[1] goes into the body as it is.
        String body = "parameter=" + URLEncoder.encode(signed[0], "UTF-8") + "&sign=" + signed[1];
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here for a status of 400 or above, so a server error status
        // also ends up as Request_Error.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the answer as a BaseRespEntity of the listener's own type argument.
     */
    private static <T> BaseRespEntity<T> parse(String json, OnServerDataListener<T> listener) {
        // Object is the fallback, and Gson then reads data into its default maps and lists. Only
        // interfaces the listener's own class declares are seen, and the last parameterized one
        // wins; a lambda or a subclass of a listener class gives Object.
        Type data = Object.class;
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                data = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return new Gson().fromJson(json, TypeToken.getParameterized(BaseRespEntity.class, data).getType());
    }
}
