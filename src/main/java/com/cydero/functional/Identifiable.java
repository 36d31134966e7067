package com.cydero.functional;

/**
 * Something with an identifying value.
 */
public interface Identifiable<T> {
    T getIdentification();
}
