/*
 * Builds a static, weakly keyed map from root views to their fragments, filled either from the
 * AndroidX view tag (register) or from a fragment's getView (track); node classes then query it
 * through isFragmentView and fragmentFor. The tag id is looked up once per agent through the given
 * class loader. The map is shared by all agents and every access locks on it, while weak keys let
 * a view that is no longer referenced drop out.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Knows which views are the root views of fragments (platform, support or AndroidX), through
 * reflection, since the app brings its own fragment classes.
 */
class FragmentAgent {
    private static final String TAG = FragmentAgent.class.getSimpleName();
    /** The resource class holding AndroidX's id of the view tag that points at a view's fragment. */
    private static final String ID_CLASS = "androidx.fragment.R$id";
    private static final String TAG_ID = "fragment_container_view_tag";
    private static final String GET_VIEW = "getView";

    /**
     * Static, so entries recorded by any agent are visible to the static lookups; locking on this
     * map guards every read and write.
     */
    private static final Map<View, Object> fragmentsByView = new WeakHashMap<View, Object>();

    final ViewAgentRegistry registry;
    final ApptimizeInstance instance;
    /**
     * Null when the AndroidX resource class or its field is missing, which turns register into a
     * no-op.
     */
    private final Integer fragmentTagId;

    FragmentAgent(ViewAgentRegistry registry, ClassLoader classLoader, ApptimizeInstance instance) {
        this.registry = registry;
        this.instance = instance;
        this.fragmentTagId = findTagId(classLoader);
    }

    private static Integer findTagId(ClassLoader classLoader) {
        try {
            // forName with initialize true runs the R class's static setup, and getInt(null) reads
            // the static field. A missing class or field is expected without AndroidX and returns
            // null silently; only an access failure is logged.
            return Class.forName(ID_CLASS, true, classLoader).getField(TAG_ID).getInt(null);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            ApptimizeLog.debugWithThrowable(TAG, ID_CLASS, e);
            return null;
        }
    }

    /**
     * Notes the fragment whose root view this is, when the fragment library tagged the view with it.
     */
    void register(View view) {
        if (fragmentTagId == null || view == null) {
            return;
        }
        Object fragment = view.getTag(fragmentTagId);
        // A View stored under the tag is not taken as a fragment; anything else becomes the view's
        // fragment, replacing any earlier entry for that view.
        if (fragment != null && !(fragment instanceof View)) {
            synchronized (fragmentsByView) {
                fragmentsByView.put(view, fragment);
            }
        }
    }

    /**
     * Notes a fragment that was shown, by its root view.
     */
    void track(Object fragment) {
        View view = viewOf(fragment);
        // A fragment whose view is not created yet, or whose getView fails, is not recorded.
        if (view != null) {
            synchronized (fragmentsByView) {
                fragmentsByView.put(view, fragment);
            }
        }
    }

    static boolean isFragmentView(View view) {
        synchronized (fragmentsByView) {
            return fragmentsByView.containsKey(view);
        }
    }

    static Object fragmentFor(View view) {
        synchronized (fragmentsByView) {
            return fragmentsByView.get(view);
        }
    }

    /**
     * @return the position of the fragment's root view among its parent's children (its page in a pager), or null
     */
    Integer positionOf(Object fragment) {
        View view = viewOf(fragment);
        if (view == null) {
            return null;
        }
        // A detached view, or one whose parent is not a ViewGroup, has no position.
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        // indexOfChild returns -1 when the view is not among the children, which also maps to
        // null; the third child gives 2.
        int index = ((ViewGroup) parent).indexOfChild(view);
        return index < 0 ? null : index;
    }

    static View viewOf(Object fragment) {
        if (fragment == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, so any fragment class
            // with a public getView works. Any reflection failure, or a result that is not a View,
            // gives null.
            Method getView = fragment.getClass().getMethod(GET_VIEW);
            Object view = getView.invoke(fragment);
            return view instanceof View ? (View) view : null;
        } catch (Exception e) {
            ApptimizeLog.debugWithThrowable(TAG, fragment.getClass().getName(), e);
            return null;
        }
    }
}
