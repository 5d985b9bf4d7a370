/*
 * Registers four bindings for TextView on the registry's ViewBindingRegistry, after routing that
 * binding registry's events back to the ViewAgentRegistry. Each MethodRef gives a property key,
 * the getter and setter to hook, the setter's parameter type and value class, and optionally an
 * adapter or a value type.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Registers the changeable properties of text views: text, text colour, horizontal and vertical gravity.
 */
class TextViewAgent {
    static final String TEXT = "text";
    static final String TEXT_COLOR = "textColor";
    static final String GRAVITY_HORIZONTAL = "gravityHorizontal";
    static final String GRAVITY_VERTICAL = "gravityVertical";

    final ViewAgentRegistry registry;

    TextViewAgent(ViewAgentRegistry registry) {
        this.registry = registry;
        ViewBindingRegistry bindings = registry.getBindings();
        bindings.setEventSink(registry);
        bindings.registerAndHook(new MethodRef<TextView, String, String>(TEXT, TextView.class,
                "getText", "setText", CharSequence.class, String.class, null, null));
        // Text colour is the only property with a value type, and the only one whose third type
        // parameter is a JSONObject.
        bindings.registerAndHook(new MethodRef<TextView, ColorStateList, org.json.JSONObject>(TEXT_COLOR, TextView.class,
                "getTextColors", "setTextColor", ColorStateList.class, ColorStateList.class, null,
                new ColorStateListValueType()));
        // Both gravity properties have no getter and share setGravity; the horizontal and vertical
        // adapters of TextGravity tell them apart.
        bindings.registerAndHook(new MethodRef<TextView, Integer, Integer>(GRAVITY_HORIZONTAL, TextView.class,
                null, "setGravity", int.class, Integer.class, TextGravity.horizontalAdapter, null));
        bindings.registerAndHook(new MethodRef<TextView, Integer, Integer>(GRAVITY_VERTICAL, TextView.class,
                null, "setGravity", int.class, Integer.class, TextGravity.verticalAdapter, null));
    }
}
