/*
 * Immutable state at one node of the view tree: the partial matches still open and the records
 * completed at this node. A root state comes from forRecords, and computeState derives each
 * child's state from its parent's by stepping every open match with the child's target. A match
 * that does not step is dropped for that whole subtree, and one that completes becomes a record at
 * that child. The records' bindings pair each attribute key with its local id.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The change records that apply at one node of the view tree, and the partial matches that its
 * children carry on.
 */
public class ViewState {
    private static final String TAG = ViewState.class.getSimpleName();

    private final List<ViewMatch> matches;
    private final List<VersionedRecord> records;
    private final Integer version;

    private ViewState(List<ViewMatch> matches, List<VersionedRecord> records, Integer version) {
        this.matches = matches;
        this.records = records;
        this.version = version;
    }

    public static ViewState empty() {
        return new ViewState(Collections.<ViewMatch>emptyList(), Collections.<VersionedRecord>emptyList(), null);
    }

    /**
     * The state at a root: every record that names a target path, nothing matched yet.
     */
    static ViewState forRecords(Collection<VersionedRecord> records, Integer version) {
        List<ViewMatch> matches = new ArrayList<ViewMatch>();
        for (VersionedRecord record : records) {
            try {
                ViewMatch match = ViewMatch.fromRecord(record);
                if (match != null) {
                    matches.add(match);
                }
            } catch (JSONException e) {
                // A record with a malformed path is logged and left out; the other records still
                // get matches.
                ApptimizeLog.warningWithThrowable(TAG, String.valueOf(record), e);
            }
        }
        // A root state has no completed records of its own; records appear only at the nodes that
        // complete their paths.
        return new ViewState(matches, Collections.<VersionedRecord>emptyList(), version);
    }

    public boolean isEmpty() {
        return matches.isEmpty() && records.isEmpty();
    }

    public Collection<VersionedRecord> getRecords() {
        return records;
    }

    public List<Binding> getBindings() {
        List<Binding> bindings = new ArrayList<Binding>();
        for (VersionedRecord record : records) {
            // Only attribute records yield bindings; other completed records are still returned by
            // getRecords.
            if (record instanceof AttributeRecord) {
                bindings.add(new Binding(((AttributeRecord) record).getKey(), record.getLocalId()));
            }
        }
        return bindings;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * The state of a child node: the matches that the child's target continues, and the records
     * whose whole path it completes, least specific first so the most specific value is written last.
     */
    public ViewState computeState(ExperimentItem target, ViewValueSource values) {
        List<ViewMatch> next = new ArrayList<ViewMatch>();
        List<ViewMatch> done = new ArrayList<ViewMatch>();
        Map<ViewMatch, Integer> specificities = new HashMap<ViewMatch, Integer>();
        for (ViewMatch match : matches) {
            // step returns a new match and never changes the old one, so the parent's list stays
            // usable for its other children.
            ViewMatch advanced = match.step(target);
            if (advanced == null) {
                continue;
            }
            if (advanced.isComplete()) {
                done.add(advanced);
                // The specificities are kept in a map that the comparator reads.
                specificities.put(advanced, advanced.specificity);
            } else {
                next.add(advanced);
            }
        }
        // For example, records that complete with specificities 5 and 2 come out in the order 2,
        // 5.
        Collections.sort(done, new MatchSpecificityComparator(this, specificities));
        List<VersionedRecord> matched = new ArrayList<VersionedRecord>();
        for (ViewMatch match : done) {
            matched.add(match.record);
        }
        // The version passes unchanged from parent to child.
        return new ViewState(next, matched, version);
    }
}
