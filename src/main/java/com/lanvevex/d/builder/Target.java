/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.lanvevex.d.builder;

public interface Target {
}
