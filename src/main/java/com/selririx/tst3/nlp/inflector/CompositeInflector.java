/*
 * Combines several inflectors, consulting them in list order. For one word it returns the first
 * non-null result; for a set it runs each child over the whole set, scores each child's map by how
 * many words got forms, and merges the maps by the configured picking rule. The child list and
 * rule are mutable state set through the constructors or setters.
 */
package com.selririx.tst3.nlp.inflector;

import com.selririx.tst3.nlp.NLPException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeInflector implements Inflector {
    /**
     * Strategies for merging the per-child maps in inflect(Set); the switch there defines each
     * one.
     */
    public enum PickingRule { PRIORITY, DOMINANT, HYBRID, TOTAL }

    private List<Inflector> inflectors = new LinkedList<Inflector>();
    private PickingRule pickingRule = PickingRule.PRIORITY;

    public CompositeInflector() {
    }

    public CompositeInflector(List inflectors) {
        this.inflectors = inflectors;
    }

    public CompositeInflector(List inflectors, PickingRule pickingRule) {
        this.inflectors = inflectors;
        this.pickingRule = pickingRule;
    }
    
    /**
     * Returns the first non-null forms set in list order, or null when no child has forms for the
     * word or the list is empty.
     */
    public Set<String> inflect(String word) throws NLPException {
        for (Inflector inflector : inflectors) {
            Set<String> forms = inflector.inflect(word);

            if (forms != null) {
                return forms;
            }
        }

        return null;
    }

    public Set<String> inflectToSet(Set<String> words) throws NLPException {
        Map<String, Set<String>> inflections = inflect(words);
        Set<String> allForms = new HashSet<String>();

        // A word with no forms is kept unchanged, so every input word appears in the result either
        // as itself or as its forms.
        for (String word : words) {
            Set<String> wordForms = inflections.get(word);

            if (wordForms == null) {
                allForms.add(word);
            } else {
                allForms.addAll(wordForms);
            }
        }

        return allForms;
    }

    /**
     * Each child map is stored in childResults in list order, and bestResult holds the highest
     * scorer, with ties going to the earlier child because the comparison is strict; for words
     * {a,b,c}, a child resolving a and b scores 2 and a later child resolving all three scores 3
     * and becomes best.
     */
    public Map<String, Set<String>> inflect(Set<String> words) throws NLPException {
        Map<String, Set<String>>[] childResults = new Map[inflectors.size()];
        Map<String, Set<String>> bestResult = null;
        int bestScore = Integer.MIN_VALUE;
        int index = 0;

        for (Inflector inflector : inflectors) {
            Map<String, Set<String>> map = inflector.inflect(words);
            childResults[index++] = map;
            int score = countNonNullValues(map);

            if (score > bestScore) {
                bestScore = score;
                bestResult = map;
            }

            // A child that resolves every word stops the loop, so later children are never called,
            // except under TOTAL, which needs every child's map to merge.
            if (score == words.size() && pickingRule != PickingRule.TOTAL) {
                break;
            }
        }

        switch(pickingRule) {
            case DOMINANT:
                return bestResult;
            case PRIORITY:
                // PRIORITY starts from the first child's map and then shares HYBRID's gap filling
                // below.
                bestResult = childResults[0];
                // fall-through
            case HYBRID:
                // Each word still lacking forms takes them from the first child in list order that
                // has some, writing into the chosen child's own map.
                for (String word : words) {
                    if (bestResult.get(word) == null) {
                        for (int i = 0; i < childResults.length; i++){
                            if (childResults[i].get(word) != null) {
                                bestResult.put(word, childResults[i].get(word));
                                break;
                            }
                        }
                    }
                }

                return bestResult;
            case TOTAL:
                // TOTAL unions every child's forms per word into the first child's map.
                bestResult = childResults[0];

                for (String word : words) {
                    for (int i = 1; i < childResults.length; i++) {
                        Set<String> src = childResults[i].get(word);

                        if (src != null) {
                            Set<String> dest = bestResult.get(word);

                            if (dest == null) {
                                bestResult.put(word, src);
                            } else {
                               // The later child's forms are added into the existing set object in
                               // place.
                               dest.addAll(src);
                            }
                        }
                    }
                }

                return bestResult;
            default:
                return bestResult;
        }
    }

    @SuppressWarnings("unchecked")
    private int countNonNullValues(Map map) {
        int count = 0;

        for (Object value : map.values()) {
            if (value != null) {
                count++;
            }
        }

        return count;
    }

    public List<Inflector> getInflectors() {
        return inflectors;
    }

    public void setInflectors(List<Inflector> inflectors) {
        this.inflectors = inflectors;
    }

    public PickingRule getPickingRule() {
        return pickingRule;
    }

    public void setPickingRule(PickingRule pickingRule) {
        this.pickingRule = pickingRule;
    }

    @Override public String toString() {
        return  getClass().getName() + " pickingRule: " + pickingRule + " inflectors: " + inflectors;
    }
}
