package com.apptimize;

/**
 * Reports that the changes of a variant were shown, by the local id of the change record.
 */
class ActionQueue {
    private final ExperimentManager manager;

    ActionQueue(ExperimentManager manager) {
        this.manager = manager;
    }

    void add(Long id) {
        if (id == null) {
            return;
        }
        manager.participate(id);
    }
}
