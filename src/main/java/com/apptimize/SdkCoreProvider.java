/*
 * Builds a new ApptimizeInstance on every get, shares one ComponentRegistry between the instance
 * and its ProcessContext, and initializes PreferenceStore with it before returning.
 */
package com.apptimize;

final class SdkCoreProvider extends ValueProvider<ApptimizeInstance> {

    @Override
    public ApptimizeInstance get() {
            ComponentRegistry cache = new ComponentRegistry();
            ApptimizeInstance result = new ApptimizeInstance(cache, new ThreadingFactory(), new ProcessContext(cache));
            PreferenceStore.initialize(result);
            return result;
    }
}
