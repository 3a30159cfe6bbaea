/*
 * Tests SpellDictionary built from Hunspell affix and dictionary data, given either as zipped test
 * resources or as inline strings. The tests cover expansion of words into their forms, the long,
 * num and UTF-8 flag formats, rejected affix data, compound mode and the order of
 * SpellFormIterator output.
 */
package com.selririx.tst3.nlp.spell;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.spell.hunspell.HunspellAffixParser;
import com.selririx.tst3.nlp.spell.hunspell.HunspellDictionaryParser;
import com.selririx.tst3.nlp.tools.SpellFormIterator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SpellDictionaryTest {
    @TempDir
    File dir;

    /**
     * Zips the test resources entry.aff and entry.dic into dir/entry.zip, as a Hunspell zip is made.
     */
    public static File zip(File dir, String entry) throws IOException {
        // Public and static because DictionaryTasksTest reuses it to make its dictionary input.
        File zip = new File(dir, entry + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String extension : new String[] {".aff", ".dic"}) {
                out.putNextEntry(new ZipEntry(entry + extension));
                // The resource name is relative, so it is resolved in this class's package.
                out.write(SpellDictionaryTest.class.getResourceAsStream(entry + extension).readAllBytes());
            }
        }
        return zip;
    }

    /**
     * Both strings are encoded as UTF-8 and read back with UTF-8, so non-ASCII flags such as "ä"
     * survive the round trip.
     */
    private static SpellDictionary read(String affix, String dictionary) throws NLPException {
        return new SpellDictionary(new ByteArrayInputStream(affix.getBytes(UTF_8)),
                new ByteArrayInputStream(dictionary.getBytes(UTF_8)), UTF_8);
    }

    @Test
    public void morphExpandsPrefixesSuffixesConditionsAndCrossProducts() throws Exception {
        SpellDictionary dictionary = new SpellDictionary(new ZipFile(zip(dir, "test")), UTF_8);
        assertEquals(Set.of("walk", "walked", "walking", "walks"), dictionary.morph("walk"));
        assertEquals(Set.of("pony", "ponies"), dictionary.morph("pony"));
        // Prefix and suffix combine: "un" plus "ed" gives "unlocked".
        assertEquals(Set.of("lock", "locked", "unlock", "unlocked"), dictionary.morph("lock"));
        // A word absent from the dictionary yields an empty set, not null.
        assertEquals(Set.of(), dictionary.morph("wolllust"));
        // "pseudo" is virtual: only its derived form is returned, without the base itself.
        assertEquals(Set.of("pseudos"), dictionary.morph("pseudo"));
        assertTrue(dictionary.isVirtual("pseudo"));
        assertFalse(dictionary.isVirtual("walk"));
    }

    @Test
    public void readsLongNumAndUtf8Flags() throws NLPException {
        // FLAG long reads two-character flags ("Ss"), FLAG num reads comma-separated decimals
        // ("1,23") and FLAG UTF-8 reads one character each.
        assertEquals(Set.of("walk", "walks"), read("FLAG long\nSFX Ss Y 1\nSFX Ss 0 s .\n", "1\nwalk/Ss\n").morph("walk"));
        assertEquals(Set.of("walk", "walks", "walked"),
                read("FLAG num\nSFX 1 Y 1\nSFX 1 0 s .\nSFX 23 Y 1\nSFX 23 0 ed .\n", "1\nwalk/1,23\n").morph("walk"));
        assertEquals(Set.of("walk", "walks"), read("FLAG UTF-8\nSFX ä Y 1\nSFX ä 0 s .\n", "1\nwalk/ä\n").morph("walk"));
    }

    @Test
    public void refusesRuleWithoutItsHeaderAndFlagOfWrongLength() {
        // A rule line without its "SFX S Y 1" header is refused, and the message names the line.
        NLPException ex = assertThrows(NLPException.class, () -> read("SFX S 0 s .\n", "1\nwalk/S\n"));
        assertEquals("SFX is not expected at line #1", ex.getMessage());
        // Under FLAG long the one-character flag "S" has the wrong length, so parsing fails.
        assertThrows(NLPException.class, () -> read("FLAG long\nSFX S Y 1\nSFX S 0 s .\n", "1\nwalk\n"));
    }

    @Test
    public void compoundModeJoinsWordsThatAlsoHaveAffixes() throws Exception {
        // The parsers are constructed with true, which this test relies on to put them in compound
        // mode.
        SpellDictionary dictionary = new SpellDictionary(new ZipFile(zip(dir, "comp")), "comp", UTF_8,
                new HunspellAffixParser(true), new HunspellDictionaryParser(true));
        // containsAll is used, so further compounds may also appear.
        assertTrue(dictionary.morph("foot").containsAll(Set.of("foot", "foots", "football", "ballfoot")));
    }

    @Test
    public void formIteratorGivesBaseWithoutForms() throws Exception {
        SpellDictionary dictionary = new SpellDictionary(new ZipFile(zip(dir, "test")), UTF_8);
        List<String> forms = new ArrayList<String>();
        new SpellFormIterator(dictionary, List.of("wolllust", "pony").iterator()).forEachRemaining(forms::add);
        // "wolllust" has no forms and is given as itself; "pony" gives "ponies" before the base.
        assertEquals(List.of("wolllust", "ponies", "pony"), forms);
    }
}
