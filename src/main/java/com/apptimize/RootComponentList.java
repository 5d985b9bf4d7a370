/*
 * An ArrayList of ExperimentItem that starts with rootComponent as its only element and keeps
 * viewTracker alongside it.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<ExperimentItem>
{
    final ViewTracker viewTracker;
    final ExperimentItem rootComponent;

    RootComponentList( ViewTracker viewTracker, ExperimentItem rootComponent )
    {
        super();
        this.viewTracker = viewTracker;
        this.rootComponent = rootComponent;
        add(rootComponent);
    }
}
