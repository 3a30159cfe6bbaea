/*
 * Builds a German inflector from a word list, saves it to a file and reloads it from that file's
 * URL. The reloaded inflector is then queried for single words, batches and merged sets, and its
 * stems are listed. A second test builds a Russian inflector from Cyrillic words.
 */
package com.selririx.tst3.nlp.inflector;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selririx.tst3.nlp.InflectorFactory;
import com.selririx.tst3.nlp.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ByteDataInflectorTest {
    @TempDir
    File dir;

    @Test
    public void savedDictionaryIsLoadedAndAskedForEveryForm() throws Exception {
        List<String> words = List.of("haus", "hauses", "häuser", "häusern", "gehen", "ging", "gegangen");
        // The cast gives access to save, which the Inflector returned by the factory is not used
        // for here.
        AbstractInflector built = (AbstractInflector) InflectorFactory.create(Language.GERMAN2, UTF_8, words.iterator());
        File file = new File(dir, "inflections_de.txt");
        try (OutputStream out = new FileOutputStream(file)) {
            built.save(out);
        }
        // Every assertion below runs against the reloaded copy, so it tests what save wrote, not
        // the in-memory build.
        AbstractInflector inflector = (AbstractInflector) InflectorFactory.create(file.toURI().toURL());

        Set<String> houses = Set.of("haus", "hauses", "häuser", "häusern");
        // The query is capitalised while the stored forms are lowercase, yet the whole group is
        // expected.
        assertEquals(houses, inflector.inflect("Häuser"));
        assertNull(inflector.inflect("auto"));
        // "hausen" starts like the stem "haus" but is not one of its listed forms, so the result
        // is null rather than the group.
        assertNull(inflector.inflect("hausen"), "a form that its stem does not hold");

        Map<String, Set<String>> inflections = inflector.inflect(Set.of("haus", "ging", "auto"));
        assertEquals(houses, inflections.get("haus"));
        assertEquals(Set.of("gehen", "ging", "gegangen"), inflections.get("ging"));
        assertNull(inflections.get("auto"));
        // A known word expands to its group and an unknown one is kept as itself: {"ging", "auto"}
        // gives the three gehen forms plus "auto".
        assertEquals(Set.of("gehen", "ging", "gegangen", "auto"), inflector.inflectToSet(Set.of("ging", "auto")));

        List<String> stems = new ArrayList<String>();
        inflector.getStemIterator().forEachRemaining(stems::add);
        // One stem per group, in sorted order: "geh" for the gehen group comes before "haus".
        assertEquals(List.of("geh", "haus"), stems);
    }

    @Test
    public void stemsOfMultibyteLettersArePacked() throws Exception {
        Set<String> books = Set.of("книга", "книги", "книгу");
        Inflector inflector = InflectorFactory.create(Language.RUSSIAN, UTF_8, books.iterator());
        // Each Cyrillic letter takes two bytes in UTF-8, so this checks that stems built from such
        // letters still match their forms.
        assertEquals(books, inflector.inflect("книги"));
    }
}
