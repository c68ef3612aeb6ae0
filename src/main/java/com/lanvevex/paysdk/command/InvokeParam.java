package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.d.builder.ArgsBuilder;
import com.lanvevex.d.builder.Target;

/**
 * The argument bundle handed to every command: a context and positional parameters.
 */
public final class InvokeParam extends ArgsBuilder{
    private Context context;
    private Target target;

    public final Context getContext() {
        return context;
    }

    public final InvokeParam setContext(Context c) {
        this.context = c;
        return this;
    }

    public final InvokeParam setTarget(Target t){
        this.target = t;
        return this;
    }

    public final Target getTarget() {
        return target;
    }

    public static InvokeParam Create() {
        return new InvokeParam();
    }

    public final InvokeParam setParams(Object... objects) {
        setArgs(objects);
        return this;
    }


}
