// Stand-in for Volley's RequestQueue (com.android.volley), not served on Maven Central: runs requests on a small worker pool and delivers results on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each added request on one of four daemon worker threads and posts the result to the main
 * thread. Unlike Volley, the workers start in the constructor, and there is no start() or stop(),
 * no cache, no priority order and no retry.
 */
public class RequestQueue {
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final BaseHttpStack mStack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrentRequests = new HashSet<>();
    private final ExecutorService mExecutor;

    /** Created by Volley.newRequestQueue; the stack performs the HTTP exchange. */
    public RequestQueue(BaseHttpStack stack) {
        mStack = stack;
        AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newFixedThreadPool(DEFAULT_NETWORK_THREAD_POOL_SIZE, runnable -> {
            Thread thread = new Thread(runnable, "Volley-NetworkDispatcher-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mExecutor.execute(() -> process(request));
        return request;
    }

    /** Cancels every request in this queue whose tag is this object (compared by identity). */
    public void cancelAll(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void process(Request<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        Response<T> response;
        try {
            response = request.parseNetworkResponse(performRequest(request));
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mMainHandler.post(() -> {
            finish(request);
            if (request.isCanceled()) {
                return;
            }
            if (result.isSuccess()) {
                request.deliverResponse(result.result);
            } else {
                request.deliverError(result.error);
            }
        });
    }

    private NetworkResponse performRequest(Request<?> request) throws VolleyError {
        long start = SystemClock.elapsedRealtime();
        try {
            HttpResponse httpResponse = mStack.executeRequest(request, Collections.emptyMap());
            int statusCode = httpResponse.getStatusCode();
            byte[] data = readContent(httpResponse.getContent());
            NetworkResponse networkResponse = new NetworkResponse(statusCode, data, statusCode == 304,
                    SystemClock.elapsedRealtime() - start, httpResponse.getHeaders());
            // Every status outside 2xx, 304 included, becomes a plain VolleyError here. Volley
            // instead serves a 304 from its cache and raises subclasses such as AuthFailureError,
            // ClientError or ServerError.
            if (statusCode < 200 || statusCode > 299) {
                throw new VolleyError(networkResponse);
            }
            return networkResponse;
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }

    private static byte[] readContent(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream content = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = content.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }
}
