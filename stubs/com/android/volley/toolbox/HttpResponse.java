// Stand-in for Volley's toolbox.HttpResponse (com.android.volley), not served on Maven Central: what a BaseHttpStack returns for one request.
package com.android.volley.toolbox;

import com.android.volley.Header;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class HttpResponse {
    private final int mStatusCode;
    private final List<Header> mHeaders;
    private final int mContentLength;
    private final InputStream mContent;

    public HttpResponse(int statusCode, List<Header> headers, int contentLength, InputStream content) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mContentLength = contentLength;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** The response headers; empty when the stack gave none. */
    public List<Header> getHeaders() {
        return mHeaders == null ? Collections.emptyList() : Collections.unmodifiableList(mHeaders);
    }

    public int getContentLength() {
        return mContentLength;
    }

    /** The body stream, or null when there is no body. */
    public InputStream getContent() {
        return mContent;
    }
}
