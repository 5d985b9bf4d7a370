package com.apptimize;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConvertersTest {
    @Test
    public void densityConversionRoundTripsAndRounds() {
        DensityConverter converter = new DensityConverter(2.625f);
        assertEquals(42, converter.toTarget(16).intValue());
        assertEquals(16, converter.toSource(42).intValue());
        assertEquals(3, new DensityConverter(1.5f).toTarget(2).intValue());
    }
}
