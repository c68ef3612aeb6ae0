package com.lanvevex.d.builder;

public class ArgsBuilder {
    Object[] args;


    public final ArgsBuilder setArgs(Object... objects) {
        this.args = objects;
        return this;
    }

}
