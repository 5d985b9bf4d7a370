/*
 * Created with the registry, a method reference and the reflected method; after each hooked call
 * it looks up the receiver's node in the registry and passes both along to it.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Called by the method-hook engine after the app called a hooked view setter: hands the call to the
 * view's node, which writes its changed value back.
 */
class HookCallback {
    final ViewAgentRegistry registry;
    final MethodRef<?, ?, ?> ref;
    final Method method;

    HookCallback(ViewAgentRegistry registry, MethodRef<?, ?, ?> ref, Method method) {
        this.registry = registry;
        this.ref = ref;
        this.method = method;
    }

    /**
     * @param receiver the object the hooked method was called on
     */
    void afterCall(Object receiver) {
        // Calls on objects that are not views, and views with no tracked node, are ignored, so a
        // hook on an untracked view costs only a registry lookup.
        if (!(receiver instanceof View)) {
            return;
        }
        HookCallbacks agent = registry.getAgent((View) receiver);
        if (agent != null) {
            // The same ref and method given at construction are passed every time; only the
            // receiver varies.
            agent.onMethodHooked(ref, method);
        }
    }
}
