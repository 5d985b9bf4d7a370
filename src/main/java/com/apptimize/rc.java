package com.apptimize;

class rc {
    static int l;
}
