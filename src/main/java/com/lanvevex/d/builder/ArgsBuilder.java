/*
 * Holds a varargs array of call arguments, set through the chaining setArgs and read back whole or
 * by index.
 */
package com.lanvevex.d.builder;

public class ArgsBuilder {
    Object[] args;


    public final ArgsBuilder setArgs(Object... objects) {
        this.args = objects;
        return this;
    }

    public final Object[] getParams() {
        return args;
    }

    public final Object getParam(int index) {
        return args[index];
    }

}
