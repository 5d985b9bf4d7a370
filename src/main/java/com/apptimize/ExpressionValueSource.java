/*
 * Resolves an expression name against the targeting context, looking first in the feature flags
 * and then in the variant keys.
 */
package com.apptimize;

/**
 * A value the SDK derives itself: the state of the feature flag of that name, else the variant keys of the test of
 * that name.
 */
class ExpressionValueSource extends ValueSource {
    ExpressionValueSource(String expression) {
        super(RuleCondition.STRINGS[15], expression);
    }

    @Override
    Object resolve(TargetingContext context) {
        // A flag wins over a test of the same name. containsKey is used rather than get, so a flag
        // whose stored value is null is still returned from the flag map.
        if (context.getFeatureFlags() != null && context.getFeatureFlags().containsKey(this.text)) {
            return context.getFeatureFlags().get(this.text);
        }
        // When the variant-key map exists but lacks the name, its get gives null, the same result
        // as when there is no map at all.
        if (context.getVariantKeys() != null) {
            return context.getVariantKeys().get(this.text);
        }
        return null;
    }
}
