package com.apptimize;

public interface RequestState {

    boolean isPending();

    boolean isFinished();

    boolean isCancelled();
}
