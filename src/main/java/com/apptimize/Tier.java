/*
 * Each tier has an integer value and a device fraction: INITIAL and DEFAULT both hold 0.0, and
 * LOW, MID and HIGH hold 1%, 10% and 50%.
 */
package com.apptimize;

/** The rollout tiers: each holds the fraction of devices whose id hashes below it. */
enum Tier {
    INITIAL(0, 0.0), DEFAULT(1, 0.0), LOW(2, 0.01), MID(3, 0.1), HIGH(4, 0.5);

    private final int value;
    private final double fraction;

    Tier(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return this.value;
    }

    double getFraction() {
        return this.fraction;
    }
}
