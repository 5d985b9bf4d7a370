package com.apptimize;

class fg extends BaseTask {
    final mq this$0;

    fg(mq owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        InvocationProxy.execute(mq.e, new f_(this));
    }
}
