/*
 * A subclass supplies the url, the JSON body, an optional timeout and the mapping from response to
 * result, and execute does the rest. The request and createResult both run on a shared-pool
 * worker. Only onComplete is posted to the main looper, so createResult must not touch views. A
 * body that cannot be built becomes a status-0 error response rather than an exception.
 */
package com.meldelix.sdk.mobileads.service;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP POST of a JSON request. The request runs on the shared pool; the result is made there
 * and delivered on the main thread.
 */
public abstract class ApiCall<R> {
    private ApiToken mToken;

    public void setToken(ApiToken token) {
        mToken = token;
    }

    public ApiToken getToken() {
        return mToken;
    }

    protected abstract String getUrl();

    protected abstract JSONObject createRequestBody() throws JSONException;

    /**
     * @return The connection timeout in ms; 0 keeps the default.
     */
    protected int getConnectionTimeout() {
        return 0;
    }

    public abstract R createResult(SimpleHttpResponse response);

    public void execute(final CompletionBlock<R> completion) {
        // The handler is bound to the main looper, not to the calling thread, so execute may be
        // called from a thread with no looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                SimpleHttpResponse response;
                try {
                    SimpleHttpRequest request = new SimpleHttpRequest(getUrl(), createRequestBody().toString());
                    request.setTimeout(getConnectionTimeout());
                    response = request.execute();
                } catch (JSONException e) {
                    // createResult still runs, so a subclass sees this failure as status 0 with
                    // the exception text in getError.
                    response = new SimpleHttpResponse(e.toString());
                }
                final R result = createResult(response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onComplete(result);
                    }
                });
            }
        });
    }
}
