package com.apptimize;

class ez extends BaseTask {
    final uz this$0;

    ez(uz owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        this$0.c();
    }
}
