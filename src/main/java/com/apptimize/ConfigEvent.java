/*
 * Holds one stall report: the stalled thread, a label and the stack text. It prints the label and
 * the text on two lines.
 */
package com.apptimize;

/** A stall the watchdog saw: which thread stalled and the stacks it read. */
class ConfigEvent {
    final PollingThread owner;
    final String label;
    final String text;

    ConfigEvent(PollingThread owner, String label, String text) {
        this.owner = owner;
        this.label = label;
        this.text = text;
    }

    @Override
    public String toString() {
        return this.label + '\n' + this.text;
    }
}
