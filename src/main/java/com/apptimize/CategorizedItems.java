package com.apptimize;

import java.util.List;

/**
 * Items split into active and pending lists.
 */
public interface CategorizedItems {
    /**
     * Get active conditions.
     * @return List of active conditions.
     */
    List<RuleCondition> getActive();
    /**
     * Get pending conditions.
     * @return List of pending conditions.
     */
    List<RuleCondition> getPending();

}
