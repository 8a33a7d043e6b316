// Stand-in for Volley's toolbox.HurlStack (com.android.volley), not served on Maven Central: a BaseHttpStack on java.net.HttpURLConnection.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs each request over HttpURLConnection. Unlike Volley's HurlStack, it takes no SSL socket
 * factory or URL rewriter, and it uses a fixed 2500 ms timeout instead of the request's
 * retry-policy timeout. It knows only GET, DELETE, POST and PUT.
 */
public class HurlStack extends BaseHttpStack {
    /** Volley's default request timeout. */
    private static final int TIMEOUT_MS = 2500;

    public HurlStack() {
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Map<String, String> requestHeaders = new HashMap<>(request.getHeaders());
        requestHeaders.putAll(additionalHeaders);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        boolean keepConnectionOpen = false;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            switch (request.getMethod()) {
                case Method.GET:
                    connection.setRequestMethod("GET");
                    break;
                case Method.DELETE:
                    connection.setRequestMethod("DELETE");
                    break;
                case Method.POST:
                    connection.setRequestMethod("POST");
                    addBodyIfExists(connection, request);
                    break;
                case Method.PUT:
                    connection.setRequestMethod("PUT");
                    addBodyIfExists(connection, request);
                    break;
                // Volley's HurlStack also sends HEAD, OPTIONS, TRACE and PATCH; here those methods
                // end in this IllegalStateException.
                default:
                    throw new IllegalStateException("Unknown method type: " + request.getMethod());
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> headers = convertHeaders(connection.getHeaderFields());
            if ((responseCode >= 100 && responseCode < 200) || responseCode == 204 || responseCode == 304) {
                return new HttpResponse(responseCode, headers, 0, null);
            }
            InputStream body;
            try {
                body = connection.getInputStream();
            } catch (IOException e) {
                body = connection.getErrorStream();
            }
            if (body == null) {
                return new HttpResponse(responseCode, headers, 0, null);
            }
            keepConnectionOpen = true;
            return new HttpResponse(responseCode, headers, connection.getContentLength(),
                    new FilterInputStream(body) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            connection.disconnect();
                        }
                    });
        } finally {
            if (!keepConnectionOpen) {
                connection.disconnect();
            }
        }
    }

    private static void addBodyIfExists(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            return;
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
    }

    private static List<Header> convertHeaders(Map<String, List<String>> responseHeaders) {
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            // The status line is reported under a null name.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                headers.add(new Header(entry.getKey(), value));
            }
        }
        return headers;
    }
}
