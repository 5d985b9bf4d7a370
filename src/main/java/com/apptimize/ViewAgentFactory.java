/*
 * Constructing the factory wires the registry's bindings: the registry becomes their event sink,
 * then visibility and alpha are registered and hooked on every View through their getter and
 * setter method names.
 */
package com.apptimize;

import android.view.View;

/**
 * Registers the changeable properties of every view: visibility and alpha. Names the image
 * properties, which ViewTracker registers with its image loader.
 */
class ViewAgentFactory {
    static final String VISIBILITY = "visibility";
    static final String ALPHA = "alpha";
    static final String IMAGE = "image";
    static final String BACKGROUND = "background";

    final ViewAgentRegistry registry;

    ViewAgentFactory(ViewAgentRegistry registry) {
        this.registry = registry;
        ViewBindingRegistry bindings = registry.getBindings();
        bindings.setEventSink(registry);
        // Both properties name a getter, unlike the image properties that ViewTracker registers
        // with a null getter.
        bindings.registerAndHook(new MethodRef<View, Integer, Integer>(VISIBILITY, View.class,
                "getVisibility", "setVisibility", int.class, Integer.class, null, null));
        bindings.registerAndHook(new MethodRef<View, Float, Number>(ALPHA, View.class,
                "getAlpha", "setAlpha", float.class, Float.class, null, null));
    }
}
