package com.apptimize;

final class ey extends BaseTask {
    @Override
    public void run() {
        a6.h(new e6(this));
    }
}
