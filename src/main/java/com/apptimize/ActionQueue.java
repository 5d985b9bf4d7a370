/*
 * Passes the local id of a shown change record on to ExperimentManager.participate, dropping null
 * ids so the manager only gets real ones.
 */
package com.apptimize;

/**
 * Reports that the changes of a variant were shown, by the local id of the change record.
 */
class ActionQueue {
    private final ExperimentManager manager;

    ActionQueue(ExperimentManager manager) {
        this.manager = manager;
    }

    void participate(Long localId) {
        if (localId == null) {
            return;
        }
        manager.participate(localId);
    }
}
