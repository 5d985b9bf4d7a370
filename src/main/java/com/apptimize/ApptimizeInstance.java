/*
 * Holds the registry, threading factory and process context passed in, plus its own event log,
 * clock and connection starter. It derives the SDK's state from the ExperimentManager attached
 * later. Until attach runs the state is STARTING; after that it is AWAITING_METADATA while the
 * manager has no current state and RUNNING once it has one.
 */
package com.apptimize;

/**
 * One running SDK's shared parts: its threading, its process context, its diagnostic event log, its clock and the
 * starter of the dashboard connection. Everything the SDK builds is handed this object.
 */
public class ApptimizeInstance {
    /** Where the SDK stands: set up, waiting for its first config, or running on one. */
    public enum State {
        STARTING, AWAITING_METADATA, RUNNING;

        /**
         * True for STARTING and AWAITING_METADATA; false only for RUNNING.
         */
        boolean shouldAwaitMetaData() {
            return this != RUNNING;
        }
    }

    private final ComponentRegistry registry;
    private final ThreadingFactory threadingFactory;
    private final ProcessContext processContext;
    private final EventLog eventLog = new EventLog();
    private final Clock clock = new Clock();
    private final ConnectionStarter connectionStarter = new ConnectionStarter();
    /**
     * volatile, so a manager attached on one thread is seen by getCurrentState on another; null
     * means none has been attached yet.
     */
    private volatile ExperimentManager experiments = null;

    ApptimizeInstance(ComponentRegistry registry, ThreadingFactory threadingFactory, ProcessContext processContext) {
        this.registry = registry;
        this.threadingFactory = threadingFactory;
        this.processContext = processContext;
    }

    void attach(ExperimentManager experiments) {
        this.experiments = experiments;
    }

    public State getCurrentState() {
        // Read once into a local, so the null check and the state call use the same manager.
        ExperimentManager manager = this.experiments;
        if (manager == null) {
            return State.STARTING;
        }
        return manager.getCurrentState() == null ? State.AWAITING_METADATA : State.RUNNING;
    }

    ComponentRegistry getRegistry() {
        return this.registry;
    }

    ThreadingFactory getThreadingFactory() {
        return this.threadingFactory;
    }

    ProcessContext getProcessContext() {
        return this.processContext;
    }

    EventLog getEventLog() {
        return this.eventLog;
    }

    Clock getClock() {
        return this.clock;
    }

    ConnectionStarter getConnectionStarter() {
        return this.connectionStarter;
    }
}
