package com.apptimize;

class f8 extends cl {
    final se this$0;

    f8(se owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        od.a(se.d, new fj(this));
    }
}
