package com.lanvevex.facebookActivity.web.command2;

public class Arguments {

    Object[] values;

    /**
     * Keeps the given array itself; getPayload fails when values is unset or empty.
     */
    public final Arguments setValues(Object... values) {
        this.values = values;
        return this;
    }

    public final Object[] getValues() {
        return values;
    }

    public final Object getPayload() {
        return values[0];
    }

}
