package com.lanvevex.d.builder;

import android.content.Context;

public final class ContextArgsBuilder extends ArgsBuilder{
    private Context context;
    private Target target;

    public final Context getContext() {
        return context;
    }

    public final ContextArgsBuilder setContext(Context c) {
        this.context = c;
        return this;
    }

    public final ContextArgsBuilder setTarget(Target t){
        this.target = t;
        return this;
    }

    public final Target getTarget() {
        return target;
    }


}
