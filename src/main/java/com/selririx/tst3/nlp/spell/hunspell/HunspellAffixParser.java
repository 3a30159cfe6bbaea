/*
 * Reads a Hunspell-style affix file line by line and builds a HunspellAffixLookup from it. The
 * main loop in parse picks out each directive. A FLAG line swaps the lookup's flag tokenizer and
 * changes the flag-length check. A COMPOUNDRULE count line hands the reader to parseCompoundRules,
 * and a PFX/SFX header hands it to parseAffixRules; each helper consumes the counted lines that
 * follow and returns the updated line number, so later error messages stay accurate. Compound
 * flags and compound rule flags are registered in the lookup only when enableCompounds is set.
 */
package com.selririx.tst3.nlp.spell.hunspell;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.spell.AffixLookup;
import com.selririx.tst3.nlp.spell.AffixParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides basic parsing of affix file.
 */
public class HunspellAffixParser implements AffixParser {
    /**
     * Matches an affix header of four fields: type, flag, Y or N for combinable, and a decimal
     * rule count, e.g. "SFX S Y 4".
     */
    private static final Pattern AFFIX_PATTERN = Pattern.compile("^(PFX|SFX)\\s+(\\S+)\\s+(Y|N)\\s+(\\d+)\\s*$");
    /**
     * Matches one rule line: type, flag, strip, append with optional "/subflags", condition, and
     * an optional sixth field kept as the description; a four-field header has too few fields to
     * match it.
     */
    private static final Pattern AFFIX_RULE_PATTERN = Pattern
            .compile("^(PFX|SFX)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)(?:\\s+(\\S+))?\\s*$");
    /**
     * When false, compound directives and compound rules are still read, but none of their flags
     * are registered in the lookup.
     */
    private boolean enableCompounds = false;

    public HunspellAffixParser() {
    }

    public HunspellAffixParser(boolean enableCompounds) {
        this.enableCompounds = enableCompounds;
    }

    public AffixLookup parse(Reader reader) throws NLPException {
        HunspellAffixLookup lookupImpl = new HunspellAffixLookup();
        BufferedReader br = new BufferedReader(reader);
        boolean longFlags = false;
        boolean numFlags = false;
        String line = "";
        int lineNo = 0;
        // line starts as "" only so the loop is entered; the loop ends through the break when
        // readLine returns null.
        while (line != null) {
            try {
                line = br.readLine();
                lineNo++;
                if (line != null) {
                    // Here only a '#' in the first column marks a comment, whereas the rule
                    // helpers trim first and so also skip indented comments.
                    if (!line.startsWith("#") && line.trim().length() != 0) {
                        // longFlags and numFlags only affect headers read after this directive, so
                        // FLAG must come before the PFX/SFX headers whose flag length it governs.
                        if (line.startsWith("FLAG")) {
                            String flagMode = line.substring("FLAG".length()).trim();
                            if (flagMode.equalsIgnoreCase("long")) {
                                lookupImpl.setFlagTokenizer(new LongFlagTokenizer());
                                longFlags = true;
                            } else if (flagMode.equalsIgnoreCase("num")) {
                                lookupImpl.setFlagTokenizer(new NumFlagTokenizer());
                                numFlags = true;
                            } else if (flagMode.equalsIgnoreCase("utf-8")) {
                                lookupImpl.setFlagTokenizer(new DefaultFlagTokenizer());
                            } else {
                                throw new NLPException("Flag mode '" + flagMode + "' is not supported or recognized");
                            }
                        } else if (line.startsWith(CompoundRuleAffix.COMPOUNDRULE)) {
                            // Integer.parseInt throws an unchecked NumberFormatException for a
                            // non-numeric count, and it is not wrapped in NLPException.
                            int count = Integer.parseInt(line.substring(CompoundRuleAffix.COMPOUNDRULE.length()).trim());
                            lineNo = parseCompoundRules(br, lineNo, count, lookupImpl);
                        } else if (enableCompounds && (line.startsWith(GlobalFlag.COMPOUNDBEGIN.name() + " ")
                                ||  line.startsWith(GlobalFlag.COMPOUNDMIDDLE.name() + " ")
                                ||  line.startsWith(GlobalFlag.COMPOUNDEND.name() + " ")
                                ||  line.startsWith(GlobalFlag.COMPOUNDLAST.name() + " ")
                                ||  line.startsWith(GlobalFlag.COMPOUNDFLAG.name() + " "))) {
                            // The flag is everything after the first space, so with compounds
                            // enabled "COMPOUNDFLAG X" registers a CompoundFlagAffix under "X".
                            String flag = line.substring(line.indexOf(' ')).trim();
                            CompoundFlagAffix affix = new CompoundFlagAffix(flag, lookupImpl);
                            lookupImpl.add(flag, affix);
                        }
                        // This runs for every non-comment line, including those handled above, so
                        // a COMPOUNDFLAG line is also stored as a global value; only the first
                        // enum constant whose name plus a space prefixes the line is used.
                        for(GlobalFlag flag : GlobalFlag.values()) {
                            if (line.startsWith(flag.name() + " ")) {
                                String value = line.substring(flag.name().length()).trim();
                                lookupImpl.setGlobalFlag(flag.name(), value);
                                break;
                            }
                        }
                        Matcher affixMatcher = AFFIX_PATTERN.matcher(line);
                        // A line that is neither a header nor a rule, such as any other directive,
                        // is silently ignored; a rule line here means it appeared outside the
                        // counted block of its header.
                        if (!affixMatcher.matches()) {
                            Matcher ruleMatcher = AFFIX_RULE_PATTERN.matcher(line);
                            if (ruleMatcher.matches()) {
                                throw new NLPException(ruleMatcher.group(1) + " is not expected at line #" + lineNo);
                            }

                        } else {
                            String affixType = affixMatcher.group(1);
                            boolean isPrefix = "PFX".equals(affixType);
                            String affixFlag = affixMatcher.group(2);
                            // Flags must be one character by default and two with FLAG long, so
                            // "SFX AB Y 1" fails unless FLAG long came earlier; with FLAG num the
                            // length is not checked.
                            if (!numFlags && ((longFlags && affixFlag.length()!=2) || (!longFlags && affixFlag.length()!=1))) {
                                throw new NLPException("Unexpected affix flag '" + affixFlag
                                        + "' length: " + affixFlag.length() + " at line #" + lineNo);
                            }
                            boolean combinable = "Y".equals(affixMatcher.group(3));
                            HunspellAffix affix = new HunspellAffix(isPrefix, affixFlag, combinable, lookupImpl);
                            int ruleCount = Integer.parseInt(affixMatcher.group(4));
                            // Consumes exactly ruleCount rule lines before the affix is
                            // registered, so the main loop resumes after the block.
                            lineNo = parseAffixRules(br, lineNo, ruleCount, affix);
                            lookupImpl.add(affixFlag, affix);
                        }
                    }
                } else {
                    break;
                }
            } catch (IOException ex) {
                // Only read errors are wrapped; NLPExceptions from the helpers and the flag-mode
                // branch propagate as thrown.
                throw new NLPException("Failed to read affixes", ex);
            }
        }
        return lookupImpl;
    }

    /**
     * Reads lines until ruleCount rule lines have been parsed, skipping blank and comment lines
     * without counting them, and adds one FastPrefixRule or FastSuffixRule per line to affix;
     * returns lineNo advanced by every line read.
     */
    private int parseAffixRules(BufferedReader br, int lineNo, int ruleCount, HunspellAffix affix)
            throws IOException, NLPException {
        for (int i = 0; i < ruleCount; i++) {
            String line = br.readLine();
            lineNo++;
            if (line == null) {
                // Fewer rule lines than the header declared is an error.
                throw new NLPException("Unexpected end of file at line #" + lineNo);
            }
            line = line.trim();
            if (line.startsWith("#") || line.trim().length() == 0) {
                i--; // skip comments and empty lines, do not advance rule counter
                continue;
            }
            Matcher ruleMatcher = AFFIX_RULE_PATTERN.matcher(line);
            if (!ruleMatcher.matches()) {
                throw new NLPException("Expected pattern " + AFFIX_RULE_PATTERN + " is not satisfied at line #" + lineNo);
            }
            String affixRuleType = ruleMatcher.group(1);
            boolean isPrefix = affixRuleType.equals("PFX");
            // Each rule must repeat the type and flag of its header.
            if (affix.isPrefix() != isPrefix) {
                throw new NLPException("Affix rule type (PFX/SFX) does not match the parent affix type at line #" + lineNo);
            }
            String ruleId = ruleMatcher.group(2);
            if (!ruleId.equals(affix.getFlag())) {
                throw new NLPException("Affix is expected to have flag " + affix.getFlag() + " at line #" + lineNo);
            }
            // Strip, append and condition are lowercased, as are words in
            // HunspellDictionaryParser; subflags and description keep their case.
            String strip = ruleMatcher.group(3).toLowerCase();
            String appendWithSubflags = ruleMatcher.group(4);
            String subflags = null;
            String append = null;
            // E.g. "SFX S y ies/X [^aeiou]y" gives strip "y", append "ies", subflags "X" and
            // condition "[^aeiou]y"; without a slash, subflags stays null.
            int slashPos = appendWithSubflags.indexOf('/');
            if (slashPos != -1) {
                subflags = appendWithSubflags.substring(slashPos + 1).trim();
                append = appendWithSubflags.substring(0, slashPos).toLowerCase();
            } else {
                append = appendWithSubflags.toLowerCase();
            }
            String condition = ruleMatcher.group(5).toLowerCase();
            String description = ruleMatcher.group(6);
            AffixRule rule = affix.isPrefix() ?
                    new FastPrefixRule(strip, append, condition, subflags, description)
                    : new FastSuffixRule(strip, append, condition, subflags, description);

            affix.addRule(rule);
        }
        return lineNo;
    }

    /**
     * Parses ruleCount COMPOUNDRULE lines into one CompoundRuleAffix each, skipping blank and
     * comment lines; each affix holds one CompoundRuleElement per flag in its expression. Returns
     * the advanced line number.
     */
    private int parseCompoundRules(BufferedReader br, int lineNo, int ruleCount, HunspellAffixLookup lookupImpl)
            throws IOException, NLPException {
        for (int i = 0; i < ruleCount; i++) {
            String line = br.readLine();
            lineNo++;
            if (line == null) {
                throw new NLPException("Unexpected end of file at line #" + lineNo);
            }
            line = line.trim();
            if (line.startsWith("#") || line.trim().length() == 0) {
                i--; // skip comments and empty lines, do not advance rule counter
                continue;
            }
            if (!line.startsWith(CompoundRuleAffix.COMPOUNDRULE)) {
                throw new NLPException("COMPOUNDRULE is expected at line #" + lineNo);
            }
            String expression = line.substring(CompoundRuleAffix.COMPOUNDRULE.length()).trim();
            CompoundRuleAffix compundRuleAffix = new CompoundRuleAffix(expression, lookupImpl);
            CompoundRuleElement lastElem = null;

            // E.g. "AB?C*" yields A required, B optional, and C optional and repeatable;
            // "(aa)(bb)*" yields a required "aa" and an optional, repeatable "bb".
            for(int j = 0; j < expression.length(); j++) {
                char c = expression.charAt(j);
                if (c == '*' && lastElem != null) {
                    lastElem.setMany(true);
                    lastElem.setOptional(true);
                    // Resetting lastElem makes a second '*' or '?' in a row, or one at the start
                    // of the expression, be read as a one-character flag itself.
                    lastElem = null;
                } else if (c == '?' && lastElem != null) {
                    lastElem.setOptional(true);
                    lastElem = null;
                } else {
                    // Long and num flags stand in parentheses: (aa)(bb)*
                    int end = c == '(' ? expression.indexOf(')', j) : j;
                    String flag = c == '(' ? expression.substring(j + 1, end) : expression.substring(j, j+1);
                    // Setting j to the ')' lets the loop increment step past it; for a
                    // single-character flag, j is unchanged.
                    j = end;
                    // Elements are built whether or not compounds are enabled, but only when they
                    // are is each flag mapped to the rule affix in the lookup.
                    if (enableCompounds) {
                        lookupImpl.add(flag, compundRuleAffix);
                    }
                    lastElem = new CompoundRuleElement(flag, lookupImpl);
                    compundRuleAffix.add(lastElem);
                }
            }
        }
        return lineNo;
    }
}
