// Stand-in for the vendor account SDK's SimpleRequest (com.xiaomi.accountsdk.request), which has no public package:
// sends a plain HTTP GET or form POST with java.net.HttpURLConnection, with the given cookies and headers, and returns
// the status, headers and body. HTTP 401 throws AuthenticationFailureException.
package com.xiaomi.accountsdk.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleRequest {
    static final int DEFAULT_TIMEOUT_MS = 30000;

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody) throws IOException, AuthenticationFailureException {
        return request("GET", url, params, null, cookies, readBody, DEFAULT_TIMEOUT_MS);
    }

    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody) throws IOException, AuthenticationFailureException {
        return request("POST", url, params, null, cookies, readBody, DEFAULT_TIMEOUT_MS);
    }

    public static StringContent getAsString(String url, Map<String, String> params, Map<String, String> headers,
            Map<String, String> cookies, boolean readBody, int timeoutMs)
            throws IOException, AuthenticationFailureException {
        return request("GET", url, params, headers, cookies, readBody, timeoutMs);
    }

    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, boolean readBody, int timeoutMs)
            throws IOException, AuthenticationFailureException {
        return request("POST", url, params, headers, cookies, readBody, timeoutMs);
    }

    static StringContent request(String method, String url, Map<String, String> params, Map<String, String> headers,
            Map<String, String> cookies, boolean readBody, int timeoutMs)
            throws IOException, AuthenticationFailureException {
        String query = encode(params);
        boolean post = "POST".equals(method);
        if (!post && !query.isEmpty()) {
            url = url + (url.indexOf('?') < 0 ? '?' : '&') + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            String cookie = joinCookies(cookies);
            if (!cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (post) {
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthenticationFailureException(code, "authentication failure for " + method + " " + url);
            }
            Map<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            String body = null;
            if (readBody) {
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                body = in == null ? "" : readFully(in);
            }
            return new StringContent(code, responseHeaders, body);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() == null || param.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String joinCookies(Map<String, String> cookies) {
        StringBuilder sb = new StringBuilder();
        if (cookies != null) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                if (cookie.getKey() == null || cookie.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    private static String readFully(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        }
    }

    public static class StringContent {
        private final int httpCode;
        private final Map<String, String> headers;
        private final String body;

        StringContent(int httpCode, Map<String, String> headers, String body) {
            this.httpCode = httpCode;
            this.headers = headers;
            this.body = body;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public String getBody() {
            return body;
        }
    }
}
