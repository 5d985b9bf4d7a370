/*
 * Decides whether a categorized item passes by combining an opt-in override, mute rules and a
 * session rule into one Boolean.
 */
package com.apptimize;

class EventFilter extends BaseFilter<CategorizedItems, Boolean> {

    private SessionRule sessionRule;
    private MuteRules rules;
    private OptInOverride optIn;

    public EventFilter(SessionRule sessionRule, MuteRules rules, OptInOverride optIn) {
        super(CategorizedItems.class, true);
        this.sessionRule = sessionRule;
        this.rules = rules;
        this.optIn = optIn;
    }

    @Override
    protected Boolean evaluate(CategorizedItems data) {
        if (optIn.hasOverride() && data instanceof TestRecord) {
            return optIn.getOverride();
        } else {
            Boolean result = getDefaultValue();

            // Each step only lowers or only raises the result, and the forced flags are ORed in
            // last. So a muted session event still passes when either forced flag is set.
            result = result && rules.isUnmuted();

            if (data instanceof SessionEvent && !sessionRule.isEnabled()) {
                result = false;
            }

            result = result || rules.isForcedOn();

            return result || optIn.isForced();
        }
    }
}
