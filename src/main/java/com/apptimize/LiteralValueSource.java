/*
 * A value source whose resolve ignores the targeting context and returns the stored literal text
 * unchanged.
 */
package com.apptimize;

/**
 * A value written into the condition itself.
 */
class LiteralValueSource extends ValueSource {
    LiteralValueSource(String literal) {
        super(RuleCondition.STRINGS[21], literal);
    }

    @Override
    Object resolve(TargetingContext context) {
        return this.text;
    }
}
