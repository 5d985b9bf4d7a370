/*
 * Buffers events in memory and moves them to the data store in two phases. writeTo copies the
 * current events into a transaction and remembers how many it took, and onWritten removes exactly
 * that many from the front once the transaction committed. Events added between the two phases
 * stay queued for the next write. All access to the list is guarded by the list's own monitor, and
 * writePending also holds this object's lock.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Committed events not yet written to the store. They are written with the next stored batch ({@link #writeTo}),
 * or when the events are read for upload or flushed ({@link #writePending}). The uploader locks on this object while it
 * writes a batch.
 */
public class EventBacklog {
    private final List<DebugFlags> records = new ArrayList<DebugFlags>();
    private final StorageProvider storage;
    private final StopController uploads;
    /**
     * How many leading events the last writeTo handed to a transaction; 0 when none are in flight.
     */
    private int writing;

    public EventBacklog(StorageProvider storage, StopController uploads) {
        this.storage = storage;
        this.uploads = uploads;
    }

    public void add(DebugFlags record) {
        synchronized (this.records) {
            this.records.add(record);
        }
    }

    /** The number of events not yet written. */
    public int size() {
        synchronized (this.records) {
            return this.records.size();
        }
    }

    /** Writes the events not yet written into the transaction; {@link #onWritten()} follows once it committed. */
    public void writeTo(StoreTransaction tx) {
        List<DebugFlags> batch;
        synchronized (this.records) {
            batch = new ArrayList<DebugFlags>(this.records);
            // Events added after this point land behind the counted prefix, so onWritten does not
            // remove them.
            this.writing = batch.size();
        }
        tx.insertRecords(batch);
    }

    /** Forgets the events of the last {@link #writeTo}, now that they are stored. */
    public void onWritten() {
        synchronized (this.records) {
            // Example: with 5 events queued, writeTo takes 5, two more arrive, and onWritten then
            // leaves just those 2.
            this.records.subList(0, this.writing).clear();
            this.writing = 0;
        }
    }

    /** Writes the events not yet written to the store. */
    public synchronized void writePending() {
        // Allows disk writes on the calling thread for the duration, even where its StrictMode
        // policy forbids them. The outer finally restores the old policy.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            boolean success = false;
            StoreTransaction tx = this.storage.getDataStore().beginTransaction();
            try {
                writeTo(tx);
                tx.markSuccessful();
                success = true;
            } finally {
                // tx.end runs in every case, but onWritten runs only after markSuccessful. A
                // failed write therefore keeps the events queued for the next attempt.
                tx.end();
                if (success) {
                    onWritten();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /** Asks for an upload within the batch delay. */
    public void requestUpload() {
        // Delegates to the StopController's persist; nothing is written to the store here.
        this.uploads.persist();
    }

    /** Drops the events not yet written. */
    public void cancel() {
        synchronized (this.records) {
            this.records.clear();
            // Resets writing too, so an onWritten that follows a cancel removes nothing.
            this.writing = 0;
        }
    }
}
