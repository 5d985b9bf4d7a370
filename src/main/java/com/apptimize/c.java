package com.apptimize;

class c {
    static boolean b;
}
