package com.apptimize;

final class SdkCoreProvider extends ValueProvider<SdkCore> {

    @Override
    public SdkCore get() {
            ComponentRegistry cache = new ComponentRegistry();
            SdkCore result = new SdkCore(cache, new ThreadingFactory(), new ComponentFactory2(cache));
            PreferenceStore.initialize(result);
            return result;
    }
}
