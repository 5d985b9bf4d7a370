/*
 * Joins two BiConverters into one from R to T via S: toTarget applies inner then outer, toSource
 * undoes outer then inner, and the class getters report the two ends of the chain.
 */
package com.apptimize;

public class ChainedConverter<R, S, T> implements BiConverter<R, T> {
    private BiConverter<S, T> outer;
    private BiConverter<R, S> inner;

    private ChainedConverter(BiConverter<S, T> outer, BiConverter<R, S> inner) {
        this.outer = outer;
        this.inner = inner;
    }

    /**
     * S is the intermediate type, the target of inner and the source of outer.
     */
    public static <R, S, T> ChainedConverter<R, S, T> compose(BiConverter<S, T> outer, BiConverter<R, S> inner) {
        return new ChainedConverter<R, S, T>(outer, inner);
    }

    @Override
    public T toTarget(R source) throws org.json.JSONException {
        return outer.toTarget(inner.toTarget(source));
    }

    @Override
    public R toSource(T source) throws org.json.JSONException {
        return inner.toSource(outer.toSource(source));
    }

    @Override
    public Class<R> getSourceClass() {
        return inner.getSourceClass();
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return outer.getTargetClass();
    }

}
