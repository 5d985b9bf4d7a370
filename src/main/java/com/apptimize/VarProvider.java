/*
 * Fetches an ApptimizeVar by running a VariableFetchTask synchronously with this provider,
 * returning whatever the task stored, or null if it stored nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VarProvider extends ValueProvider {
    final ApptimizeVar apptimizeVar;

    VarProvider(final ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }


    @Override
    public ApptimizeVar get() {
        final AtomicReference<ApptimizeVar> result = new AtomicReference<>();
        ServiceBase.runSync(new VariableFetchTask(this, result));
        return result.get();
    }
}
