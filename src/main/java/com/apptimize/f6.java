package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class f6 extends cl {
    final List val$postedEntries;
    final HttpURLConnection val$httpURLConnection;
    final ag this$1;

    f6(ag owner, List postedEntries, HttpURLConnection httpURLConnection) {
        this$1 = owner;
        val$postedEntries = postedEntries;
        val$httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        ag._access$100(this$1);
        this$1.c(val$postedEntries, val$httpURLConnection);
    }
}
