package com.apptimize;

import android.content.res.Resources;

/**
 * A converter between density-independent pixels (dp) and device pixels.
 * The result depends on the density of the device being used.
 */
public class DensityConverter implements BiConverter<Number, Number> {
    private float density;

    /**
     * Create the converter for the device's scale factor
     *
     * @param density - the scale factor, e.g. resources.getDisplayMetrics().density
     */
    public DensityConverter(float density) {
        this.density = density;
    }

    /**
     * Constructs a density converter for a device's resources.
     * The display density is used.
     *
     * @param r - the resources used to extract the device pixel size to convert.
     * @return the converter.
     * @see #fromScaledDensity(Resources)
     */
    public static DensityConverter fromDensity(Resources r) {
        return new DensityConverter(r.getDisplayMetrics().density);
    }

    /**
     * Constructs a density converter for a device's resources.
     * The scaled density is used.
     *
     * @param r - the resources used to extract the device pixel size to convert.
     * @return the converter.
     * @see #fromDensity(Resources)
     */
    public static DensityConverter fromScaledDensity(Resources r) {
        return new DensityConverter(r.getDisplayMetrics().scaledDensity);
    }

    /**
     * Converts device pixels to dp during serialization,
     * rounding to the nearest whole number.
     *
     * @param source - the device pixel amount to convert.
     * @return the number of dp
     */
    @Override
    public Number toSource(Number source) {
        return (int)((float)source.intValue() / this.density + 0.5f);
    }

    /**
     * Converts dp to device pixels during deserialization,
     * rounding to the nearest whole number.
     *
     * @param  target - the dp amount to convert.
     * @return the number of device pixels
     */
    @Override
    public Number toTarget(Number target) {
        return (int)((float)target.intValue() * this.density + 0.5f);
    }

    /**
     * Returns the class type of the object to convert from.
     *
     * @return numerical value.
     */
    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    /**
     * Returns the class type of the object to convert to.
     *
     * @return numerical value.
     */
    @Override
    public Class<Number> getTargetClass() {
        return Number.class;
    }
}
