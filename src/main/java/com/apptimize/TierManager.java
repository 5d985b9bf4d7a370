/*
 * Holds a process-wide tier in static state. initialize resets currentTier to DEFAULT, restores
 * cachedTier from a file, then picks MID, HIGH or LOW according to the request state and whether
 * the device UUID falls into that tier's bucket. restoreCachedTier must run before the bucket
 * checks, because a cached tier that matches short-circuits the UUID test. The getters read
 * currentTier without locking.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class TierManager {
    private static final String logTag = TierManager.class.getSimpleName();
    /**
     * Remains INITIAL until initialize is called.
     */
    private static Tier currentTier = Tier.INITIAL;
    private static Tier cachedTier = Tier.INITIAL;

    public static void initialize(final Context context, String uuid, TierProvider requestState) {
        currentTier = Tier.DEFAULT;

        restoreCachedTier(context);

        final UUID mobileDeviceUuid;
        try {
            mobileDeviceUuid = UUID.fromString(uuid);
        } catch (Exception e) {
            // An unparsable UUID leaves currentTier at DEFAULT and skips the log line below.
            return;
        }

        // The first matching branch wins, so a pending request that falls in the MID bucket never
        // reaches the HIGH or LOW checks.
        if (requestState.isPending() && isUuidInBucket(mobileDeviceUuid, Tier.MID)) {
            currentTier = Tier.MID;
        } else if (requestState.isFinished() && isUuidInBucket(mobileDeviceUuid, Tier.HIGH)) {
            currentTier = Tier.HIGH;
        } else if (!requestState.isCancelled() && isUuidInBucket(mobileDeviceUuid, Tier.LOW)) {
            currentTier = Tier.LOW;
        }

        ApptimizeLog.debugTracked(logTag, decode(s(), 4) + currentTier.getValue());
    }

    public static int getTierValue() {
        return currentTier.getValue();
    }

    public static boolean isHighTier() {
        return currentTier == Tier.HIGH;
    }

    public static boolean isMidTier() {
        return currentTier == Tier.MID;
    }

    public static boolean isLowTier() {
        return currentTier == Tier.LOW;
    }

    private static boolean isUuidInBucket(final UUID uuid, Tier tier) {
        // A tier restored from the file counts as a match whatever the UUID is.
        if (cachedTier == tier) {
            return true;
        }

        // Keeps the low 28 bits of the UUID's least significant half. 0x0fffffff is 268435455, so
        // the quotient lies in 0 to 1. For example, a masked value of 134217727 gives about 0.5,
        // which is in the bucket only when the tier fraction exceeds 0.5.
        final double uuidMantissa = (uuid.getLeastSignificantBits() & 0x0fffffff);
        final double uuidCalc = uuidMantissa / 0x0fffffff;
        return uuidCalc < tier.getFraction();
    }

    private static void restoreCachedTier(final Context context) {
        cachedTier = Tier.DEFAULT;
        // The path is built from two string-table entries.
        final File filesDir = new File(decode(s(), 2), decode(s(), 3));
        // This DEFAULT value is kept when the file is missing or its text does not parse.
        long prevTierValue = cachedTier.getValue();
        final String prevTierStr = FileUtils.readText(filesDir);
        if (prevTierStr != null) {
            try {
                // On a parse failure the exception is logged with the text, and prevTierValue
                // keeps the DEFAULT value.
                prevTierValue = Long.parseLong(prevTierStr);
            } catch (Exception e) {
                ApptimizeLog.debugTrackedWithThrowable(logTag, decode(s(), 1) + prevTierStr, e);
            }
        }
        // When no tier's value equals the saved number, cachedTier stays DEFAULT.
        for (final Tier tier : Tier.values()) {
            if (tier.getValue() == prevTierValue) {
                cachedTier = tier;
                break;
            }
        }
        // The restored tier is logged only when the file had content.
        if (prevTierStr != null) {
            ApptimizeLog.debugTracked(logTag, decode(s(), 0) + cachedTier.getValue());
        }
    }

    /**
     * XOR-decodes one entry of the obfuscated string table.
     */
    private static String decode(String[] arr, int idx) {
        char[] cs = arr[idx].toCharArray();
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] ^= i % 5 == 0 ? 'N' :
                    i % 5 == 1 ? 'C':
                            i % 5 == 2 ? 0x13 : i % 5 == 3 ? 0x24 : '/';
        }
        return new String(cs).intern();
    }

    private static String[] s() {
        final String[] obfStr = new String[5];

        obfStr[0] = "\ud8b9\u690f\u6cb0\u887c\u3fd2\u9600\u4487\u8105\u1934\uf487";
        obfStr[1] = "\u6778\u2a0e\u5e52\u1a72\u38e2\uced3\u3574\u7f15\u05d3\u8fb4\u602d\u53f7\u6f24\ue561";
        obfStr[2] = "\ufe3d\u26c7\uce19\u00a7\u0bf7\u9e27";
        obfStr[3] = "\u1918\uc9c8\u3bff";
        obfStr[4] = "\u6390\u0b67\u77c2\u64d5\u4482\u00d9\u98be\u8021\u44be\u502f\uf75f\u4649\ud511\uc2c7\u5f62\u9ccd";

        return obfStr;
    }
}
