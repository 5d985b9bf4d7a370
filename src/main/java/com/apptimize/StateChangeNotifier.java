/*
 * Delivers the dispatcher's from and to states and its other-process flag to its handlers, in
 * iteration order.
 */
package com.apptimize;

class StateChangeNotifier extends BaseTask {

    final StateChangeDispatcher dispatcher;

    StateChangeNotifier(StateChangeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Notify handlers
     */
    @Override
    public void run() {
        int mode = DebugFlags.mode;
        for (StateChangeHandler handler : dispatcher.handlers) {
            handler.onStateChange(dispatcher.from, dispatcher.to, dispatcher.onOtherProcess);

            // When DebugFlags.mode is nonzero, only the first handler is notified. The mode is
            // read once, before the loop starts.
            if (mode != 0) {
                break;
            }
        }
    }
}
