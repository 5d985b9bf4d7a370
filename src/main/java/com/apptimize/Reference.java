/*
 * Wraps one versioned record, and turns lists of such wrappers back into lists of records.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A change record that a payload refers to.
 */
public class Reference {
    final VersionedRecord record;

    public Reference(VersionedRecord record) {
        this.record = record;
    }

    public VersionedRecord getRecord() {
        return this.record;
    }

    /**
     * Always returns a new list, empty for null input, and skips null references and references
     * without a record, so callers can iterate it without checks.
     */
    public static List<VersionedRecord> toRecords(List<Reference> references) {
        List<VersionedRecord> records = new ArrayList<>();
        if (references == null) {
            return records;
        }
        for (Reference reference : references) {
            if (reference != null && reference.record != null) {
                records.add(reference.record);
            }
        }
        return records;
    }
}
