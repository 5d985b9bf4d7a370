/*
 * Holds a goal name and, when run, hands itself to a TrackGoalWorker scheduled through
 * ServiceBase.execute.
 */
package com.apptimize;

final class TrackGoalTask extends BaseTask {
    final String goalName;
    
    TrackGoalTask(String goalName) {
        this.goalName = goalName;
    }

    @Override
    public void run() {
        ServiceBase.execute(new TrackGoalWorker(this));
    }
}
