/*
 * Value source that reads one named attribute from a targeting context.
 */
package com.apptimize;

/**
 * An attribute of the context's attributes (falling back on the defaults); a remote attribute is fetched from the
 * address template the settings give for its name.
 */
class AttributeValueSource extends ValueSource {
    AttributeValueSource(String attributeName) {
        // The attribute name is kept as the source's text; the type tag comes from RuleCondition.
        super(RuleCondition.STRINGS[11], attributeName);
    }

    String getAttributeName() {
        return this.text;
    }

    @Override
    Object resolve(TargetingContext context) {
        // Null when the name is missing or maps to null.
        return context.getAttributes().get(this.text);
    }
}
