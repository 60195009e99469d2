package com.meldelix.sdk.mobileads.reflection;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Constructor;

/**
 * A public constructor found by its parameter types. A null class or a missing constructor
 * makes invoke return null.
 */
public class ReflectionConstructor {
    private static final String LOG_TAG = ReflectionConstructor.class.getSimpleName();
    private Constructor<?> mConstructor;

    public ReflectionConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        if (clazz != null) {
            try {
                mConstructor = clazz.getConstructor(parameterTypes);
            } catch (NoSuchMethodException | SecurityException e) {
                AdLog.d(LOG_TAG, "No constructor on " + clazz.getName() + ": " + e);
            }
        }
    }

    /**
     * @return The new instance, or null when there is no constructor or it throws.
     */
    public Object invoke(Object... args) {
        if (mConstructor == null) {
            return null;
        }
        try {
            return mConstructor.newInstance(args);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Constructor of " + mConstructor.getDeclaringClass().getName() + " failed", e);
            return null;
        }
    }
}
