package com.apptimize;

class k4 {
    static int d;
}
