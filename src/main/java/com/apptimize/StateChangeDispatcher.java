package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its handlers of a change of state, on the SDK's thread. */
class StateChangeDispatcher {
    final List<StateChangeHandler> handlers = new CopyOnWriteArrayList<StateChangeHandler>();
    Object from;
    Object to;
    boolean onOtherProcess;

    synchronized void dispatch(Object from, Object to, boolean onOtherProcess) {
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
        ServiceBase.execute(new StateChangeNotifier(this));
    }
}
