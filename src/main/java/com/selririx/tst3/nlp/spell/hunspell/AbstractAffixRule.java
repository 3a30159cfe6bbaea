package com.selririx.tst3.nlp.spell.hunspell;

public abstract class AbstractAffixRule implements AffixRule {

    protected String strip;
    protected String append;
    protected CharCondition[] conditions;
    protected String subflags;
    protected String description;

    /**
     * A strip or append value of "0" means an empty string and is stored as null.
     */
    protected AbstractAffixRule(String strip, String append, String condition
        , String subflags, String description) {

        this.strip = strip.equals("0") ? null : strip;
        this.append = append.equals("0") ? null : append;
        this.conditions = ConditionParser.parse(condition);
        this.subflags = subflags;
        this.description = description;
    }

    public String subflags() {
        return subflags;
    }
}
