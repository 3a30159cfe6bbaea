/*
 * Runs a CompositeInflector over two English inflectors with overlapping vocabularies and checks
 * what each PickingRule yields for one query set, and which inflector answers a single word.
 */
package com.selririx.tst3.nlp.inflector;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selririx.tst3.nlp.InflectorFactory;
import com.selririx.tst3.nlp.Language;
import com.selririx.tst3.nlp.inflector.CompositeInflector.PickingRule;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class CompositeInflectorTest {
    private static final Set<String> WORDS = Set.of("walk", "locked", "ponies", "jumped");

    /**
     * Both inflectors know "walk" but with different forms ("walked" in the first, "walks" in the
     * second); only the first knows pony, and only the second knows lock and jump.
     */
    private static CompositeInflector composite(PickingRule pickingRule) throws Exception {
        Inflector first = InflectorFactory.create(Language.ENGLISH, UTF_8,
                List.of("walk", "walked", "pony", "ponies").iterator());
        Inflector second = InflectorFactory.create(Language.ENGLISH, UTF_8,
                List.of("walk", "walks", "lock", "locked", "jump", "jumped").iterator());
        return new CompositeInflector(List.of(first, second), pickingRule);
    }

    private static Set<String> inflectToSet(PickingRule pickingRule) throws Exception {
        return composite(pickingRule).inflectToSet(WORDS);
    }

    @Test
    public void pickingRulesCombineInflectorsThatKnowDifferentWords() throws Exception {
        // PRIORITY takes "walk" from the first inflector (so "walked") and fills in lock and jump
        // from the second.
        assertEquals(Set.of("walk", "walked", "lock", "locked", "jump", "jumped", "ponies", "pony"),
                inflectToSet(PickingRule.PRIORITY));
        // DOMINANT gives the second's "walks" and no "pony": "ponies", which the second does not
        // know, stays only as the queried word itself.
        assertEquals(Set.of("walk", "walks", "lock", "locked", "jump", "jumped", "ponies"),
                inflectToSet(PickingRule.DOMINANT));
        // HYBRID matches DOMINANT for walk, yet still adds "pony" from the first for the word the
        // second lacks.
        assertEquals(Set.of("walk", "walks", "lock", "locked", "jump", "jumped", "ponies", "pony"),
                inflectToSet(PickingRule.HYBRID));
        // TOTAL is the union: both "walked" and "walks" appear.
        assertEquals(Set.of("walk", "walked", "walks", "lock", "locked", "jump", "jumped", "ponies", "pony"),
                inflectToSet(PickingRule.TOTAL));
    }

    @Test
    public void wordIsInflectedByTheFirstThatKnowsIt() throws Exception {
        CompositeInflector composite = composite(PickingRule.PRIORITY);
        assertEquals(Set.of("walk", "walked"), composite.inflect("walk"));
        // "walks" is known only by the second inflector, so the answer falls through to it.
        assertEquals(Set.of("walk", "walks"), composite.inflect("walks"));
    }
}
