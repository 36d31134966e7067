package com.cydero.functional;

/**
 * A function from a type to itself.
 */
public interface Endomorphism<A> extends Function<A, A> {
}
