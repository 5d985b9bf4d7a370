/*
 * Value source whose resolve fills the template's placeholders from the context's attributes,
 * which already include the defaults.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;

/**
 * A text whose placeholders are filled with the context's attributes; unknown while one is missing.
 */
class TemplateValueSource extends ValueSource {
    TemplateValueSource(String template) {
        super(RuleCondition.STRINGS[13], template);
    }

    @Override
    Object resolve(TargetingContext context) {
        try {
            return RuleCondition.substitutePlaceholders(this.text, context.getAttributes());
        } catch (UnsupportedEncodingException e) {
            ApptimizeLog.warningWithThrowable(TAG, toString(), e);
            return null;
        }
    }
}
