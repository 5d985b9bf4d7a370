package com.apptimize;

/**
 * A stage of the config pipeline: it gets each new payload and runs the next stage when it is done with it.
 */
public interface PipelineStage {
    /** Handles a payload that was just received, then runs next. */
    void loadFromRequest(ImageRequest request, BaseTask next);

    /** Handles a payload restored from the store, then runs next. */
    void preload(ImageRequest request, BaseTask next);
}
