/*
 * An immutable linked list of pipeline stages, built once from a java List, so each step can run
 * its head and pass the tail on.
 */
package com.apptimize;

import java.util.List;

/**
 * The stages still to run on a payload: the first one and the rest.
 */
final class InterceptorList {
    private final PipelineStage head;
    private final InterceptorList tail;

    private InterceptorList(PipelineStage head, InterceptorList tail) {
        this.head = head;
        this.tail = tail;
    }

    /** The stages of the list in order, without the null entries; null if none. */
    static InterceptorList of(List<PipelineStage> stages) {
        InterceptorList list = null;
        // Walking backwards and prepending keeps the original order: stages [A, null, B] give A
        // then B. An empty or all-null list gives null.
        for (int index = stages.size() - 1; index >= 0; index--) {
            if (stages.get(index) != null) {
                list = new InterceptorList(stages.get(index), list);
            }
        }
        return list;
    }

    PipelineStage head() {
        return this.head;
    }

    InterceptorList tail() {
        return this.tail;
    }
}
