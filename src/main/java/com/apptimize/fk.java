package com.apptimize;

import android.os.Message;

class fk extends BaseTask {
    final Message val$msg;
    final qp this$1;

    fk(qp owner, Message message) {
        this$1 = owner;
        val$msg = message;
    }

    @Override
    public void run() {
        int flag = rc.l;
        switch (val$msg.what) {
            case 1:
                this$1.this$0.a(val$msg);
                if (flag == 0) {
                    return;
                }
            case 2:
                this$1.this$0.c(val$msg);
                if (flag == 0) {
                    return;
                }
            case 3:
                this$1.this$0.b(val$msg);
                if (flag == 0) {
                    return;
                }
            case 4:
                this$1.this$0.d(val$msg);
                if (flag == 0) {
                    return;
                }
            case 5:
                this$1.this$0.e(val$msg);
                if (flag == 0) {
                    return;
                }
            case 6:
                this$1.this$0.c();
                if (flag == 0) {
                    return;
                }
                break;
        }
        qp._access$401(this$1, val$msg);
    }
}
