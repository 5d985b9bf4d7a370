package com.apptimize;

class fa extends BaseTask {
    final pi this$0;

    fa(pi owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        boolean previous = pi.d;
        this$0.b();
        this$0.j();
        this$0.i();
        this$0.k();
        this$0.a();
        this$0.d();
        this$0.e();
        this$0.f();
        this$0.h();
        this$0.g();
        if (BaseTask.counter != 0) {
            pi.d = !previous;
        }
    }
}
