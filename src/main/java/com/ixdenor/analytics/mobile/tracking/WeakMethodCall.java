package com.ixdenor.analytics.mobile.tracking;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * This class contains weak references to arguments and a hard reference to a {@link Method}
 * for use in a queue of method calls. Weak references to the arguments allow them
 * to be garbage-collected when the user is finished with them.
 */
class WeakMethodCall {

    final WeakReference[] argRefs;
    final Method method;
    final TrackerProxyHandler tracker;

    WeakMethodCall(TrackerProxyHandler tracker, Method method, Object... args) {
        this.tracker = tracker;
        // A null varargs array becomes the shared empty array, so argRefs is never null.
        if (args == null) {
            args = TrackerProxyHandler.EMPTY_ARGS;
        }
        WeakReference[] refs = new WeakReference[args.length];
        int index = 0;
        for (Object arg : args) {
            // Order is kept: argRefs[i] wraps args[i], and a null argument gets a reference
            // yielding null.
            refs[index++] = new WeakReference(arg);
        }
        this.argRefs = refs;
        this.method = method;
    }

}
