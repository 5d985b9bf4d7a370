package com.apptimize;

class fd extends BaseTask {
    final or val$env;
    final a9 this$0;

    fd(a9 owner, or env) {
        this$0 = owner;
        val$env = env;
    }

    @Override
    public void run() {
        if (val$env.f().d() && this$0.g != null) {
            this$0.g.m();
        }
    }
}
