/*
 * Dynamic-proxy handler for an interface T whose real tracker may not exist yet. Calls go through
 * invoke to dispatch, which checks the StatusSource. While the status is INITIAL, calls are
 * buffered as WeakMethodCall entries. Once it is READY, flushCalls gets the target once through
 * ensureTarget, replays the buffer in order and then forwards calls directly. With no target, or
 * under any other status, callers get a default value.
 */
package com.ixdenor.analytics.mobile.tracking;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import com.ixdenor.analytics.mobile.zyn.base.asserts.Asserts;
import com.ixdenor.analytics.mobile.zyn.base.exception.ExceptionReporter;
import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;

class TrackerProxyHandler<T> implements InvocationHandler {

    /**
     * This is assigned only when the SDK is enabled at class load; otherwise it stays null.
     */
    static Object[] EMPTY_ARGS = null;

    private final StatusSource status;
    private final Provider<T> targetProvider;
    private final TypeProvider<T> classProvider;
    private T target;
    /**
     * Set after the first provider attempt, whether it succeeds or not, so the target is looked up
     * at most once.
     */
    boolean loaded;

    /**
     * Holds the first five buffered calls, which stay until they are flushed or cleared.
     */
    private final LinkedList pendingCalls;
    /**
     * Holds later buffered calls, capped at ten, with the oldest evicted first.
     */
    private final LinkedList overflowCalls;

    static {
        Logger.d("MoatAnalytics|SafeDK: Execution> Lcom/ixdenor/analytics/mobile/zyn/ay;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.ixdenor.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.ixdenor.analytics", "Lcom/ixdenor/analytics/mobile/zyn/ay;-><clinit>()V");
            initEmptyArgs();
            instance.stopMeasure("Lcom/ixdenor/analytics/mobile/zyn/ay;-><clinit>()V");
        }
    }

    TrackerProxyHandler(StatusSource status, Provider<T> targetProvider, TypeProvider<T> classProvider) {
        Asserts.checkNotNull(status);
        Asserts.checkNotNull(targetProvider);
        Asserts.checkNotNull(classProvider);

        this.status = status;
        this.targetProvider = targetProvider;
        this.classProvider = classProvider;

        pendingCalls = new LinkedList();
        overflowCalls = new LinkedList();

        status.addCallback(new StateSnapshot(this));
    }

    static <T> T create(StatusSource status, Provider<T> targetProvider, TypeProvider<T> classProvider) {
        Class<T> clazz=classProvider.getType();
        ClassLoader loader=clazz.getClassLoader();
        TrackerProxyHandler<T> handler = new TrackerProxyHandler<>(status, targetProvider, classProvider);
        // The proxy implements only the type from classProvider and uses that type's class loader.
        return (T) Proxy.newProxyInstance(loader, new Class<?>[]{clazz}, handler);
    }

    private Object defaultValue(Method method) {
        try {
            Class<?> clazz = method.getReturnType();
            // Boolean methods default to true and every other method to null, which is also the
            // result for void methods.
            if (boolean.class.equals(clazz)) {
                return true;
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    private Object dispatch(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {

        boolean methodFromObjectClass = Object.class.equals(method.getDeclaringClass());
        // Methods declared by Object run on the handler itself, not on the target.
        if (methodFromObjectClass) {
            String methodName = method.getName();
            Class<T> clazz = classProvider.getType();
            if ("getClass".equals(methodName)) {
                return clazz;
            } else if ("toString".equals(methodName)) {
                // For example, "…TrackerProxyHandler@1f2e" becomes "…NativeDisplayTracker@1f2e".
                String rawString = "" + method.invoke(this, args);
                String proxyClassname = TrackerProxyHandler.class.getName();
                String displayClassName = clazz.getName();
                return rawString.replace(proxyClassname, displayClassName);
            }
            return method.invoke(this, args);
        }
        // The provider was already tried and gave nothing, so buffered calls are dropped and each
        // later call just gets the default.
        if (loaded && target == null) {
            clearCalls();
            return defaultValue(method);
        }

        // Check to see if we've entered the ready state, which means
        // we should have a usable target shortly. Go ahead and flush
        // any queued calls if we can find a target at this point.
        // Ditto for the INITIAL status, of course for that the method
        // call needs to be stashed away.
        if (status.getStatus() == TrackerStatus.READY) {
            // The first call after READY replays the buffer before the current call runs, which
            // keeps the calls in order.
            flushCalls();
            if (target != null) {
                return method.invoke(target, args);
            }
        }
        // Calls are buffered only while the status is INITIAL and the target is either not yet
        // looked up or present; other statuses fall through to the default.
        if (status.getStatus() == TrackerStatus.INITIAL && (!loaded || target != null)) {
            queueCall(method, args);
        }
        // Finally, if something happened like we invoked a target method
        // before bootup finished we should return reasonable defaults. Begin
        // by checking if this is a boolean method -> return true in that case
        return defaultValue(method);
    }

    private void ensureTarget() {
        if (!loaded) {
            try {
                Optional<? extends T> targetOptional = targetProvider.provideOptional();
                // A provider exception is swallowed and treated like an empty result.
                target = targetOptional.orElse(null);
            } catch (Exception ignored) {
            }

            loaded = true;
        }
    }

    private void queueCall(Method method, Object[] args) {

        // Example: with twenty calls buffered, calls 1–5 sit in pendingCalls and calls 11–20 in
        // overflowCalls, because calls 6–10 were evicted.
        if (pendingCalls.size() < 5) {
            pendingCalls.add(new WeakMethodCall(this, method, args));
        } else {
            if (overflowCalls.size() >= 10) {
                overflowCalls.removeFirst();
            }
            overflowCalls.add(new WeakMethodCall(this, method, args));
        }
    }

    final void flushCalls() {
        ensureTarget();
        if (target != null) {
            List<LinkedList> allCalls=new LinkedList<>();
            allCalls.add(pendingCalls);
            allCalls.add(overflowCalls);

            for(LinkedList callQueue:allCalls){
                for (WeakMethodCall call : ((Iterable<WeakMethodCall>) callQueue)) {
                    try {
                        // Arguments are held weakly, so any collected since queuing are replayed
                        // as null.
                        Object[] actualArgs = new Object[call.argRefs.length];
                        int i=0;
                        for(WeakReference weakref:call.argRefs){
                            actualArgs[i++]=weakref.get();
                        }
                        // A replayed call that fails is ignored so the rest still run.
                        call.method.invoke(target, actualArgs);
                    } catch (Exception ignored) {
                    }
                }
                // Each queue is cleared after replay; if no target was found, both are kept until
                // dispatch clears them.
                callQueue.clear();
            }
        }
    }

    private void clearCalls() {
        pendingCalls.clear();
        overflowCalls.clear();
    }

    static void initEmptyArgs() {
        EMPTY_ARGS = new Object[0];
    }

    @Override
    public Object invoke(Object o, Method method, Object[] args) {

        try {
            return dispatch(method, args);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        // Anything thrown by dispatch, including a target exception wrapped in
        // InvocationTargetException, is reported and replaced by the default instead of reaching
        // the caller.
        return defaultValue(method);
    }
}
