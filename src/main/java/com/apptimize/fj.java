package com.apptimize;

import java.util.Iterator;

class fj extends BaseTask {
    final f8 this$1;

    fj(f8 owner) {
        this$1 = owner;
    }

    @Override
    public void run() {
        int flag = k4.d;
        for (Iterator iterator = this$1.this$0.c_2.iterator(); iterator.hasNext();) {
            mh item = (mh) iterator.next();
            item.a();
            if (flag != 0) {
                break;
            }
        }
    }
}
