package com.apptimize;

final class ApptimizeInstanceProvider extends ValueProvider<ApptimizeInstance> {

    @Override
    public ApptimizeInstance get() {
            DeferredScheduler cache = new DeferredScheduler();
            ApptimizeInstance result = new ApptimizeInstance(cache, new ThreadingFactory(), new ProcessContext(cache));
            PreferenceStore.initialize(result);
            return result;
    }
}
