/*
 * Immutable holder for two values of any type; callers must cast what getFirst and getSecond
 * return.
 */
package com.lanvevex.paysdk.pair;

/**
 * 可以包装两个不同类型对象
 */
public final class Pair {

    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() {
        return first;
    }

    public final Object getSecond() {
        return second;
    }

}
