package com.apptimize;

import java.util.Iterator;

class f_ extends BaseTask {
    final fg this$1;

    f_(fg owner) {
        this$1 = owner;
    }

    @Override
    public void run() {
        int flag = k4.d;
        for (Iterator iterator = this$1.this$0.f.iterator(); iterator.hasNext();) {
            sj item = (sj) iterator.next();
            item.a();
            if (flag != 0) {
                break;
            }
        }
    }
}
