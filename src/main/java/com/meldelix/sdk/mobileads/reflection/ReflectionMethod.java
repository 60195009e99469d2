package com.meldelix.sdk.mobileads.reflection;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Method;

/**
 * A public method, declared or inherited, found by name and parameter types. A null class or a
 * missing method makes invokeObject return null.
 */
public class ReflectionMethod {
    private static final String LOG_TAG = ReflectionMethod.class.getSimpleName();
    private Method mMethod;

    public ReflectionMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        if (clazz != null) {
            try {
                mMethod = clazz.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException | SecurityException e) {
                AdLog.d(LOG_TAG, "No method " + name + " on " + clazz.getName());
            }
        }
    }

    /**
     * @param target The instance, or null for a static method.
     * @return The method's result, or null when there is no method or it throws.
     */
    public Object invokeObject(Object target, Object... args) {
        if (mMethod == null) {
            return null;
        }
        try {
            return mMethod.invoke(target, args);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Call of " + mMethod.getName() + " failed", e);
            return null;
        }
    }
}
