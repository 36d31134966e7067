/*
 * Functional helpers over the project's Function and the framework Predicate. They provide
 * constant, identity, equality-test and integer-sum values, plus static map, filter, find, fold
 * and map-building methods. Each method walks its input once in iteration order and builds a fresh
 * ArrayList or LinkedHashMap. Result order therefore follows input order, and the input itself is
 * not modified.
 */
package com.cydero.functional;

import android.util.Pair;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small functional helpers over collections. Every result is a new list or map.
 */
public final class FP {

    /**
     * Combines two values of one type; foldl uses it as the step.
     */
    public interface BinaryOperator<T> {
        T apply(T a, T b);
    }

    /** x maps to the constant function y -> x. */
    public static final Function<Object, Function> CONSTANT_FUNCTION = new Function<Object, Function>() {
        @Override
        public Function evaluate(final Object x) {
            return new Function() {
                @Override
                public Object evaluate(Object y) {
                    return x;
                }
            };
        }
    };

    /**
     * Raw type, so it can serve as a Function between any types without a cast.
     */
    public static final Function IDENTITY_FUNCTION = new Function() {
        @Override
        public Object evaluate(Object y) {
            return y;
        }
    };

    /** x maps to the predicate that holds for y when x equals y. */
    public static final Function<Object, Predicate> CHARACTERISTIC_PREDICATE_FUNCTION = new Function<Object, Predicate>() {
        @Override
        public Predicate evaluate(final Object x) {
            return new Predicate() {
                @Override
                public boolean apply(Object y) {
                    // Throws NullPointerException when x is null.
                    return x.equals(y);
                }
            };
        }
    };

    /**
     * Both values are unboxed: a null operand throws NullPointerException, and a sum past
     * Integer.MAX_VALUE wraps to a negative number.
     */
    public static final BinaryOperator<Integer> ADDITION_BINARY_OPERATOR = new BinaryOperator<Integer>() {
        @Override
        public Integer apply(Integer a, Integer b) {
            return a + b;
        }
    };

    private FP() {
    }

    public static <A, B> List<B> map(Function<? super A, ? extends B> f, Collection<? extends A> xs) {
        // Sized to the input up front, since every element yields exactly one output.
        List<B> out = new ArrayList<>(xs.size());
        for (A x : xs) {
            out.add(f.evaluate(x));
        }
        return out;
    }

    public static <T> List<T> filter(Predicate<T> p, Collection<? extends T> xs) {
        List<T> out = new ArrayList<>();
        for (T x : xs) {
            if (p.apply(x)) {
                out.add(x);
            }
        }
        return out;
    }

    /**
     * Returns the first match in iteration order, or null when nothing matches. A matching null
     * element cannot be told apart from no match.
     */
    public static <T> T find(Predicate<? super T> p, Iterable<? extends T> xs) {
        for (T x : xs) {
            if (p.apply(x)) {
                return x;
            }
        }
        return null;
    }

    /**
     * Varargs form for a fixed set of candidates; it has the same first-match and null-on-none
     * rules.
     */
    @SuppressWarnings("unchecked")
    public static Object find(Predicate p, Object... xs) {
        for (Object x : xs) {
            if (p.apply(x)) {
                return x;
            }
        }
        return null;
    }

    /** Maps each element and drops the null results. */
    public static <A, B> List<B> partialMap(Function<? super A, ? extends B> f, Collection<? extends A> xs) {
        List<B> out = new ArrayList<>();
        for (A x : xs) {
            B y = f.evaluate(x);
            if (y != null) {
                out.add(y);
            }
        }
        return out;
    }

    /** Maps only the elements that the domain predicate accepts. */
    public static <A, B> List<B> partialMap(Predicate<? super A> domain, Function<? super A, ? extends B> f,
                                            Collection<? extends A> xs) {
        List<B> out = new ArrayList<>();
        for (A x : xs) {
            if (domain.apply(x)) {
                out.add(f.evaluate(x));
            }
        }
        return out;
    }

    /**
     * Runs both functions on the same input. For example, f = length and g = identity on "ab" give
     * Pair(2, "ab").
     */
    public static <A, B, C> Function<A, Pair<B, C>> functionalSplit(final Function<A, B> f, final Function<A, C> g) {
        return new Function<A, Pair<B, C>>() {
            @Override
            public Pair<B, C> evaluate(A a) {
                return new Pair<>(f.evaluate(a), g.evaluate(a));
            }
        };
    }

    /**
     * A left fold: acc becomes op(acc, x) for each x in turn. With ADDITION_BINARY_OPERATOR, init
     * 0 and xs [1, 2, 3], the result is ((0+1)+2)+3 = 6. An empty xs returns init unchanged.
     */
    public static <B> B foldl(BinaryOperator<B> op, B init, Iterable<? extends B> xs) {
        B acc = init;
        for (B x : xs) {
            acc = op.apply(acc, x);
        }
        return acc;
    }

    /** The map with f applied to each value. */
    public static <K, A, B> Map<K, B> applyCosliceMorphism(Function<? super A, ? extends B> f, Map<K, A> m) {
        // A LinkedHashMap keeps the input map's key order.
        Map<K, B> out = new LinkedHashMap<>();
        for (Map.Entry<K, A> e : m.entrySet()) {
            out.put(e.getKey(), f.evaluate(e.getValue()));
        }
        return out;
    }

    /** f(x) to x for each x; the last wins on equal images. */
    public static <A, B> Map<B, A> flatInverseImage(Function<? super A, ? extends B> f, A[] xs) {
        // With f = length on ["a", "bb", "c"], the result is {1="c", 2="bb"}. "c" overwrites "a",
        // but key 1 keeps its first position.
        Map<B, A> out = new LinkedHashMap<>();
        for (A x : xs) {
            out.put(f.evaluate(x), x);
        }
        return out;
    }
}
