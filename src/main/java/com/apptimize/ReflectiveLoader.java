/*
 * Collects a target object and named methods. createBucket then builds an EventBucket whose
 * MethodDispatcher calls those methods on the target, and it registers the bucket in the process
 * context under the class name. Methods are registered before createBucket, which passes this
 * loader's map to the dispatcher.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the {@link EventBucket} of an object whose state is kept alike in all the app's processes: the methods that
 * change the state are registered by name, so that a change made in one process can be replayed in the others.
 */
public class ReflectiveLoader {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private String className;

    public ReflectiveLoader(Object target) {
        this.target = target;
        // Defaults to the runtime class name; withClassName can replace it before createBucket,
        // which uses the name both for the bucket and as its registration key.
        this.className = target.getClass().getName();
    }

    public ReflectiveLoader withClassName(String className) {
        this.className = className;
        return this;
    }

    public ReflectiveLoader registerMethod(String name, Method method) {
        // setAccessible lets the dispatcher call private methods; a second registration under the
        // same name replaces the first.
        method.setAccessible(true);
        this.methods.put(name, method);
        return this;
    }

    /** Creates the bucket and registers it in the context under the class name. */
    public EventBucket createBucket(ProcessContext context) {
        EventBucket bucket = new EventBucket(this.className, new MethodDispatcher(this.target, this.methods), context);
        context.addBucket(this.className, bucket);
        return bucket;
    }
}
