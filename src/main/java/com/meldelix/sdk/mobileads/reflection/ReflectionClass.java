package com.meldelix.sdk.mobileads.reflection;

/**
 * Looks classes up by name for optional integrations.
 */
public class ReflectionClass {
    /**
     * @return The class, or null when it is absent.
     */
    public static Class<?> load(String className) {
        try {
            return className == null ? null : Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
