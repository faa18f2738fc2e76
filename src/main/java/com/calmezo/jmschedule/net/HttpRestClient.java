/*
 * Sends each API call as a form POST and hands the result back on the main thread. api builds the
 * URL and parameters on the caller's thread, then runs post on a shared thread pool. Next, it
 * reads code and msg from the JSON answer and lets the ApiBase parse data only when code is 200.
 * Finally, it posts Success or Failed to the listener through a main-looper Handler. Every
 * exception along the way becomes code -1 with the net_error text.
 */
package com.calmezo.jmschedule.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.net.api.ApiBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend client. A request is a form POST to base URL + "todoList/<method>"; the server
 * answers {"code":200,"msg":"...","data":...}. The base URL is the setting "server_base_url",
 * by default R.string.server_base_url (this machine).
 */
public class HttpRestClient {

    /**
     * A cached pool starts a new thread whenever none is idle, so requests run concurrently with
     * no fixed cap, and idle threads are reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static String getBaseUrl() {
        // Read on every call, so a changed server_base_url setting takes effect on the next
        // request.
        return SharedPre.instance().getString("server_base_url", Application.sContext.getString(R.string.server_base_url));
    }

    /**
     * Sends the request on a background thread and answers the listener (which may be null) on
     * the main thread.
     */
    public static void api(final ApiBase api, final OnApiListener listener) {
        final String url = getBaseUrl() + api.getApi();
        // Copying leaves the api's own map untouched when the token is added, and LinkedHashMap
        // keeps the order in which post writes the fields.
        final Map<String, String> params = new LinkedHashMap<>(api.getParams());
        if (api.needToken()) {
            String token = SharedPre.instance().getString("token");
            // With no stored token the request is still sent, just without that field.
            if (token != null) {
                params.put("token", token);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                Object data = null;
                try {
                    JSONObject answer = JSON.parseObject(post(url, params));
                    code = answer.getIntValue("code");
                    msg = answer.getString("msg");
                    // Any other server code leaves data null and reaches Failed with the server's
                    // msg.
                    if (code == 200) {
                        // If parse throws, the catch replaces the 200 already read with -1, so
                        // Success never gets a half-parsed result.
                        data = api.parse(answer.get("data"));
                    }
                } catch (Exception e) {
                    // Covers network errors, non-200 HTTP status, unreadable JSON (including a
                    // null answer) and parse failures alike.
                    code = -1;
                    msg = Application.sContext.getString(R.string.net_error);
                }
                // code and msg are assigned in both branches, so they cannot be captured by the
                // inner Runnable; these final copies can.
                final int resultCode = code;
                final String resultMsg = msg;
                final Object result = data;
                // Callbacks run on the main thread, so listeners may update UI directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The request runs even with a null listener; only the callback is
                        // skipped.
                        if (listener == null) {
                            return;
                        }
                        if (resultCode == 200) {
                            listener.Success(api.getApi(), result);
                        } else {
                            listener.Failed(api.getApi(), resultCode, resultMsg);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // URLEncoder turns a space into + and & into %26, so "a b&c" becomes a+b%26c; a null
            // value throws, which api reports as -1.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect, 20 s between reads; a timeout is an IOException and ends as -1 in
            // api.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, such as 204 or 500, fails before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoding once after all bytes are collected keeps a multi-byte UTF-8 character that
            // spans two 4096-byte reads intact.
            return bytes.toString("UTF-8");
        } finally {
            // Runs even when writing, the status check or reading throws, so the connection is
            // always released.
            connection.disconnect();
        }
    }
}
