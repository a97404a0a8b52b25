/*
 * Sends an HTTP GET that asks for JSON, with URL-encoded query parameters appended to the given
 * URL, and returns the whole response body decoded as UTF-8.
 */
package com.quarato.ne.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP GET请求
 */
public class HttpUtil {

    /**
     * 发送GET请求，返回响应内容；params为null时只请求url
     */
    public static String sendGet(String url, Map<String, String> params) throws IOException {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                fullUrl.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sep = '&';
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
        conn.setRequestProperty("Accept", "application/json");
        // getInputStream throws IOException on an HTTP error status, so a failure reaches the
        // caller as an exception; the stream is closed and the connection disconnected either way.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
