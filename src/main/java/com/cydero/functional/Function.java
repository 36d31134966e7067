package com.cydero.functional;

/**
 * A one-argument function from A to B.
 */
public interface Function<A, B> {
    B evaluate(A a);
}
