package com.apptimize;

class f8 extends BaseTask {
    final se this$0;

    f8(se owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        InvocationProxy.execute(se.d, new fj(this));
    }
}
