package com.cydero.ads;

/**
 * The ad code's face of com.cydero.io.ClassUtils: the same creation, with null for a null class or
 * any failure instead of an exception.
 */
public class ClassUtils {
    public static <T> T createInstance(Class<T> cls) {
        try {
            return com.cydero.io.ClassUtils.createInstance(cls);
        } catch (Exception e) {
            return null;
        }
    }
}
