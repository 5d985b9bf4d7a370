package com.apptimize;

class fb extends cl {
    final ag this$1;

    fb(ag owner) {
        this$1 = owner;
    }

    @Override
    public void run() {
        ag._access$100(this$1);
        ag._access$700(this$1);
    }
}
