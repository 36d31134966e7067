package com.android.internal.util;

/**
 * A test on one value; a hidden framework type that android-all 15 no longer carries.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
