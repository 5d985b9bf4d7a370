package com.apptimize;

class fg extends cl {
    final mq this$0;

    fg(mq owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        od.a(mq.e, new f_(this));
    }
}
