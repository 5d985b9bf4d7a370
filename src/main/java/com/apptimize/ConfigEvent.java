package com.apptimize;

/** A stall the watchdog saw: which thread stalled and the stacks it read. */
class ConfigEvent {
    final PollingThread this$0;
    final String label;
    final String text;

    ConfigEvent(PollingThread this$0, String label, String text) {
        this.this$0 = this$0;
        this.label = label;
        this.text = text;
    }

    @Override
    public String toString() {
        return this.label + '\n' + this.text;
    }
}
