/*
 * Callers post MESSAGE_REFRESH through refreshNow. handleMessage either answers at once from a
 * live session or adds the callback to mWaiting and starts one ad engine call. That call's result
 * comes back to this handler and is passed to every waiting callback on the main thread.
 * mRequesting, used only on this handler's thread, stops a second call from starting while one is
 * running. A good result also schedules MESSAGE_SCHEDULED_REFRESH and calls the session callback;
 * shutdown drops pending messages and stops new calls.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.AdEngineResult;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the anonymous session from the ad engine ("anonymousSession": data {"zid", "authToken",
 * "expiresIn" seconds}) and gets a new one a minute before it expires (half-way through a
 * shorter session). Requests run one at a
 * time on this handler's thread; callers waiting for a session hear on the main thread.
 */
class DapiAnonAuthHandler extends Handler {
    private static final String LOG_TAG = DapiAnonAuthHandler.class.getSimpleName();
    private static final int MESSAGE_REFRESH = 1;
    private static final int MESSAGE_SCHEDULED_REFRESH = 2;
    /**
     * Kept before expiry by the scheduled refresh; onSessionResult compares it with half the
     * session's lifetime.
     */
    private static final long REFRESH_MARGIN_MS = 60 * 1000L;

    interface SessionCallback {
        void onComplete();
    }

    /**
     * Hears the outcome of a session request. forceAuthRefresh asks for a new session even when
     * one is at hand.
     */
    abstract static class AnonAuthCallback {
        final boolean mForceAuthRefresh;

        AnonAuthCallback(boolean forceAuthRefresh) {
            mForceAuthRefresh = forceAuthRefresh;
        }

        public abstract void onSuccess(AnonymousSession session);

        public abstract void onError(String error);
    }

    private final Context mContext;
    private final AnonymousAuthorizationProvider mAuthProvider;
    private final SessionCallback mSessionCallback;
    private final Handler mMainHandler;
    /**
     * Callbacks with no usable session to answer them; they are added and drained only on this
     * handler's thread.
     */
    private final List<AnonAuthCallback> mWaiting = new ArrayList<>();
    /**
     * Volatile because getUserSession may read it on any thread; only onSessionResult writes it.
     */
    private volatile AnonymousSession mSession;
    private volatile String mAdEngineUrlOverride;
    /**
     * True from requestSession until its result is handled; it needs no lock because only this
     * handler's thread touches it.
     */
    private boolean mRequesting;
    /**
     * Also read in the main-thread delivery runnable, hence volatile.
     */
    private volatile boolean mShutdown;

    DapiAnonAuthHandler(Context context, AnonymousAuthorizationProvider authProvider, Looper looper, SessionCallback sessionCallback) {
        super(looper);
        mContext = context;
        mAuthProvider = authProvider;
        mSessionCallback = sessionCallback;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    void setAdEngineUrlOverride(String adEngineUrlOverride) {
        mAdEngineUrlOverride = adEngineUrlOverride;
    }

    /**
     * @return The current session, or null when there is none or it has expired.
     */
    AnonymousSession getUserSession() {
        AnonymousSession session = mSession;
        // A session whose expiry equals now counts as expired, so a zero or negative expiresIn
        // gives a session this never returns.
        return session != null && session.getExpires() > System.currentTimeMillis() ? session : null;
    }

    void refreshNow() {
        refreshNow(null);
    }

    void refreshNow(AnonAuthCallback callback) {
        // Posted rather than run, so the check and request happen on this handler's thread in
        // arrival order; a null callback only starts a request.
        sendMessage(obtainMessage(MESSAGE_REFRESH, callback));
    }

    void shutdown() {
        mShutdown = true;
        // Drops queued refreshes, the scheduled one included; a result posted back afterwards is
        // still handled, and mShutdown keeps onComplete from running.
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MESSAGE_REFRESH && msg.what != MESSAGE_SCHEDULED_REFRESH) {
            super.handleMessage(msg);
            return;
        }
        // Scheduled refreshes carry no callback and go straight to the request step.
        if (msg.obj instanceof AnonAuthCallback) {
            final AnonAuthCallback callback = (AnonAuthCallback) msg.obj;
            final AnonymousSession current = getUserSession();
            // Without force and with a live session, the answer is posted to the main thread and
            // no call is made.
            if (!callback.mForceAuthRefresh && current != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(current);
                    }
                });
                return;
            }
            // Queued even while a call is already running; that call's result answers it.
            mWaiting.add(callback);
        }
        // One call at a time: callers arriving meanwhile only join mWaiting.
        if (!mRequesting && !mShutdown) {
            mRequesting = true;
            requestSession();
        }
    }

    private void requestSession() {
        // Asks the ad engine's anonymousSession method for this app's session.
        AdEngineMethodCall<AdEngineResult> call = new AdEngineMethodCall<AdEngineResult>(mContext, "anonymousSession", 0) {
            @Override
            protected void addMethodParameters(JSONObject params) throws JSONException {
                params.put("appId", mAuthProvider.getAppId());
            }

            @Override
            public AdEngineResult createResult(SimpleHttpResponse response) {
                return new AdEngineResult(mContext, response);
            }
        };
        call.setAdEngineURLOverride(mAdEngineUrlOverride);
        call.setDebugMode(AdLog.isEnabled());
        call.execute(new CompletionBlock<AdEngineResult>() {
            @Override
            public void onComplete(final AdEngineResult result) {
                // Posted back to this handler so mRequesting and mWaiting are touched only on its
                // thread, whatever thread the completion runs on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSessionResult(result);
                    }
                });
            }
        });
    }

    private void onSessionResult(AdEngineResult result) {
        // Cleared first, success or not, so the next refresh can start a new call.
        mRequesting = false;
        JSONObject data = result.getData();
        // On failure mSession keeps any earlier session, which getUserSession returns until it
        // expires.
        AnonymousSession session = null;
        String error = result.getErrorMessage();
        // zid and authToken must both be present; a missing expiresIn reads as 0.
        if (result.isSuccess() && data != null && data.has("zid") && data.has("authToken")) {
            long expiresInMs = data.optLong("expiresIn") * 1000L;
            session = new AnonymousSession(mAuthProvider.getAppId(), data.optString("zid"), data.optString("authToken"),
                    System.currentTimeMillis() + expiresInMs);
            mSession = session;
            // Replaces any earlier schedule, so at most one scheduled refresh is pending.
            removeMessages(MESSAGE_SCHEDULED_REFRESH);
            if (expiresInMs > 0) {
                // For example, expiresIn 3600 s gives 3,600,000 ms and max(1,800,000, 3,540,000),
                // a refresh 59 minutes on; expiresIn 90 s gives max(45,000, 30,000), so 45 s.
                sendEmptyMessageDelayed(MESSAGE_SCHEDULED_REFRESH, Math.max(expiresInMs / 2, expiresInMs - REFRESH_MARGIN_MS));
            }
        } else if (error == null) {
            // Used only when the result carries no message of its own.
            error = "Answer has no session";
        }
        // Copied and cleared on this handler's thread, so callbacks queued after this wait for the
        // next call.
        final List<AnonAuthCallback> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        final AnonymousSession newSession = session;
        final String sessionError = error;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AnonAuthCallback callback : waiting) {
                    if (newSession != null) {
                        callback.onSuccess(newSession);
                    } else {
                        callback.onError(sessionError);
                    }
                }
                // Runs after the waiting callbacks, only for a new session and not after shutdown.
                if (newSession != null && !mShutdown) {
                    mSessionCallback.onComplete();
                }
            }
        });
    }
}
