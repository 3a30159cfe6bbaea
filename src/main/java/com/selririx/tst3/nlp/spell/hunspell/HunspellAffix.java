/*
 * A prefix or suffix affix identified by a flag, with rules applied in list order. morph applies
 * each matching rule and keeps the form unless its continuation flags mark it circumfix or
 * forbidden. It then applies the affixes those flags name, pairing mutually combinable ones so
 * that a prefix and a suffix can both attach. flag walks the same rules and records the derived
 * forms in the lookup, which is where compound elements find their words.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.spell.Affix;
import com.selririx.tst3.nlp.spell.AffixLookup;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HunspellAffix implements Affix {

    protected boolean prefix;
    protected String flag;
    protected boolean combinable;
    protected List<AffixRule> rules = new LinkedList<AffixRule>();
    protected AffixLookup lookup;

    public HunspellAffix(boolean prefix, String flag, boolean combinable
        , AffixLookup lookup) {

        this.prefix = prefix;
        this.flag = flag;
        this.combinable = combinable;
        this.lookup = lookup;
    }

    public String getFlag() {
        return flag;
    }

    public boolean isPrefix() {
        return prefix;
    }

    public void addRule(AffixRule rule) {
        rules.add(rule);
    }

    public List<AffixRule> getRules() {
        return rules;
    }

    /* (non-Javadoc)
     * @see com.selririx.tst3.nlp.spell.Affix#isCombinableWith(com.selririx.tst3.nlp.spell.Affix)
     */
    public boolean isCombinableWith(Affix affix) {

        if (!(affix instanceof HunspellAffix)) {
            return false;
        }

        HunspellAffix other = (HunspellAffix) affix;

        // Two prefixes or two suffixes never combine, so an affix never combines with itself. Only
        // this side's flag is read, so morph asks both sides.
        if (prefix == other.prefix) {
            return false;
        }

        return combinable;

    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        HunspellAffix other = (HunspellAffix) obj;

        // Equality and hashCode use only the flag, so a set keeps one affix per flag whatever its
        // kind or rules.
        return this.flag.equals(other.flag);
    }

    public void morph(String word, String flags, Set<String> result) {

        for (AffixRule rule : getRules()) {

            if (rule.matches(word)) {

                String form = rule.morph(word);

                String subflags = rule.subflags();

                boolean isCircumfix = lookup.containsGlobalFlag(subflags, GlobalFlag.CIRCUMFIX.name());
                boolean isForbidden = lookup.containsGlobalFlag(subflags, GlobalFlag.FORBIDDENWORD.name());

                // A form whose continuation flags hold CIRCUMFIX or FORBIDDENWORD is not kept here
                // as a word by itself.
                if (!isCircumfix && !isForbidden) {
                    result.add(form);
                }

                if (subflags != null) {

                    Set<Affix> subAffixSet = lookup.lookup(subflags);

                    if (subAffixSet.size() == 0) {

                        // A circumfix form with no further affixes to attach is kept after all,
                        // unless it is also forbidden.
                        if (isCircumfix && !isForbidden) {
                            result.add(form);
                        }
                    }


                    for (Affix subAffix : subAffixSet) {

                        Set<String> affixForms = new HashSet<String>();
                        subAffix.morph(form, subflags, affixForms);

                        for (Affix otherSubAffix : subAffixSet) {

                            // Both directions must agree. Between two HunspellAffix objects that
                            // means one prefix and one suffix, each combinable. The other affix
                            // works on every form of the first and writes straight into result.
                            if (otherSubAffix.isCombinableWith(subAffix)
                                && subAffix.isCombinableWith(otherSubAffix)) {

                                for (String subForm : affixForms) {
                                    otherSubAffix.morph(subForm, subflags, result);
                                }

                            }
                        }

                        // Forms made by one sub-affix alone are kept as well as the combined ones.
                        result.addAll(affixForms);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.selririx.tst3.nlp.spell.Affix#flag(java.lang.String, java.lang.String)
     */
    public void flag(String word, String flags) {
        for (AffixRule rule : getRules()) {

            if (rule.matches(word)) {

                String form = rule.morph(word);

                String subflags = rule.subflags();

                if (subflags != null) {

                    // The form is recorded under those continuation flags that are global flag
                    // values, then each sub-affix records its own further forms.
                    this.lookup.flag(form, subflags);

                    Set<Affix> subAffixSet = lookup.lookup(subflags);

                    for (Affix subAffix : subAffixSet) {

                        subAffix.flag(form, subflags);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        int hash = 3;
        // Equals 159 plus the flag's hash (53 * 3 + h).
        hash = 53 * hash + this.flag.hashCode();
        return hash;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Affix " + flag;
    }

}
