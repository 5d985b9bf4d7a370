package com.apptimize;

import android.os.Message;

class f9 extends BaseTask {
    final Message val$msg;
    final sm this$1;

    f9(sm owner, Message message) {
        this$1 = owner;
        val$msg = message;
    }

    @Override
    public void run() {
        int flag = rc.l;
        switch (val$msg.what) {
            case 1:
                this$1.this$0.b(val$msg);
                if (flag == 0) {
                    return;
                }
            case 2:
                this$1.this$0.c(val$msg);
                if (flag == 0) {
                    return;
                }
            case 4:
                this$1.this$0.i();
                if (flag == 0) {
                    return;
                }
            case 3:
                if (this$1.this$0.f == null) {
                    return;
                }
                if (val$msg.arg1 != 0) {
                    this$1.this$0.f.b();
                    if (flag == 0) {
                        return;
                    }
                }
                this$1.this$0.f.a();
                if (flag == 0) {
                    return;
                }
            case 5:
                this$1.this$0.e = true;
                Apptimize.disable();
                if (flag == 0) {
                    return;
                }
                break;
            default:
                sm._access$801(this$1, val$msg);
                return;
        }
        sm._access$801(this$1, val$msg);
    }
}
