package com.apptimize;

final class ey extends cl {
    @Override
    public void run() {
        a6.h(new e6(this));
    }
}
