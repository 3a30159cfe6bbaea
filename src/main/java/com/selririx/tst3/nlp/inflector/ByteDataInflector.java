/*
 * Builds and queries a compact dictionary that maps each stem to the word forms derived from it.
 * When built from a word list, each word is stemmed and its difference from the stem becomes a
 * 32-bit transform code: how many characters to drop from the stem's end, where to place up to two
 * accents, and which suffix to append. The codes are gathered per stem in a sorted map. pack then
 * turns that map into one byte array of front-coded entries, replacing each stem's code set with a
 * frequency rank. getForms binary-searches that array and rebuilds the forms, and save and read
 * write and load the same fields in the same order.
 */
package com.selririx.tst3.nlp.inflector;

import com.selririx.tst3.nlp.Language;
import com.selririx.tst3.nlp.NLPException;
import com.selririx.tst3.nlp.stemmer.Stemmer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ByteDataInflector extends AbstractInflector{

    private static final Log log = LogFactory.getLog(ByteDataInflector.class);
    /**
     * An unsigned byte value at or above this is a stem byte; lower values are offset bytes and
     * rank digits. It is also the base of the rank digits, so stem bytes must never fall below it.
     */
    private static final int MIN_CHAR = 38;
    private static final int MAX_SUFFIX_SETS = 65535;
    private static final int MIN_COMMON_CHARS_TO_OFFSET = 3;
    private static final int MIN_COMMON_CHARS_TO_IGNORE_RESET = 10;
    /**
     * After this many front-coded entries in a row, an entry sharing fewer than
     * MIN_COMMON_CHARS_TO_IGNORE_RESET bytes is stored in full, which limits how far unpackWord
     * must walk back.
     */
    private static final int OFFSET_RESET_PERIOD = 10;
    private static final int MAX_ACCENT_CLASS_BITS = 3;
    private static final int MAX_ACCENT_CLASSES = (1 << MAX_ACCENT_CLASS_BITS) - 1;
    private static final int MAX_ACCENT_POSITION_BITS = 3;
    private static final int MAX_ACCENT_POSITIONS = (1 << MAX_ACCENT_POSITION_BITS) - 1;
    private static final int MAX_EAT_BITS = 4;
    private static final int MAX_EAT_CHARS = (1 << MAX_EAT_BITS) - 1;
    private static final int MAX_ACCENTS_PER_TERM = 2;
    private static final int MAX_ACCENT_BITS = (MAX_ACCENT_CLASS_BITS + MAX_ACCENT_POSITION_BITS) * 2;
    private static final int MAX_RULE_BITS = MAX_EAT_BITS + MAX_ACCENT_BITS;
    private static final int TRANSFORM_CODE_BITS = 32;
    private static final int TRANSFORM_CODE_MASK = -1;
    /**
     * With these values a transform code holds 4 eat bits at the top, then 12 accent bits (two
     * pairs of a 3-bit class and a 3-bit position), then 16 bits of suffix index plus one.
     */
    private static final int MAX_SUFFIX_BITS = TRANSFORM_CODE_BITS - MAX_RULE_BITS;
    private static final int MAX_SUFFIXES = (1 << MAX_SUFFIX_BITS) - 1;
    private static final int SUFFIX_INDEX_MASK = (1 << MAX_SUFFIX_BITS) - 1;
    /**
     * Works out to 0xFFFF0000: every eat and accent bit set marks an inflection stored whole as
     * its own suffix.
     */
    private static final int IRREGULAR_MASK = SUFFIX_INDEX_MASK << MAX_SUFFIX_BITS;
    protected Charset encoding;
    /**
     * Needs ByteComparator because arrays compare by identity; the same unsigned order fixes the
     * packing order that binarySearch depends on. It is filled only while building and dropped by
     * pack.
     */
    protected Map<byte[], Set<Integer>> stemSuffixes = new TreeMap<byte[], Set<Integer>>(new ByteComparator());
    protected Map<String, Integer> suffixCodes = new HashMap<String, Integer>();
    protected Map<Character, Integer> accentedCharsCodes = new HashMap<Character, Integer>();
    protected int charCount;
    protected byte[] data;
    protected int stemCount;
    /**
     * Indexed by suffix-set rank; each row holds the ascending transform codes of one set.
     */
    int[][] suffixSetCodes;
    protected List<String> suffixList = new ArrayList<String>();
    protected List<Character> accentedCharList = new ArrayList<Character>(); // Used for word forming
    protected int irregularCount = 0;
    protected int formCount = 0;
    
    /**
     * The stream opened here is closed after loading; the InputStream constructor below leaves
     * closing to the caller.
     */
    public ByteDataInflector(URL source) throws NLPException, IOException {
        super();
        try (InputStream is = source.openStream()) {
            read(is);
        }
    }

    public ByteDataInflector(InputStream is) throws NLPException, IOException {
        super();
        read(is);
    }

    /**
     * pack ends the build, so no words can be added after construction.
     */
    public ByteDataInflector(Language language, Charset encoding, Iterator<String> wordIterator) throws NLPException {
        super(language);
        this.encoding = encoding;
        try {
            addWords(wordIterator);
            pack();
        } catch (UnsupportedEncodingException ex) {
            throw new NLPException(ex.toString(), ex);
        }
    }

    /**
     * Each word is lower-cased before stemming, so stems and inflections are stored in lower case.
     */
    protected void addWords(Iterator<String> wordIterator) throws NLPException {
        Stemmer stemmer = getStemmer();
        while (wordIterator.hasNext()) {
            String word = wordIterator.next().toLowerCase();
            String stem = stemmer.stem(word);
            addInflection(stem, word);
        }
    }

    /**
     * Range of the Unicode Combining Diacritical Marks block, which NFD splits off accented Latin
     * letters.
     */
    private static boolean isAccent(char c) {
        return c >= '\u0300' && c <= '\u036f';
    }

    /**
     * Walks the NFD forms of both strings together: i indexes the stem, j the inflection, and k
     * counts the matched base letters with accents excluded. It stops at the first mismatch, so
     * stem.length() minus k is how many stem characters the inflection drops. Accents found only
     * in the inflection are recorded as (class, position) pairs.
     */
    protected Integer encodeTransfomationRules(String stem, String inflection) throws NLPException {
        String decomposedStem = Normalizer.normalize(stem, Normalizer.Form.NFD);
        String decomposedInfl = Normalizer.normalize(inflection, Normalizer.Form.NFD);
        int i = 0;
        int j = 0;
        int k = 0;
        int accumAccents = 0;
        int accents = 0;
        while (i <= decomposedStem.length()
                && j < decomposedInfl.length()) {
            // i may equal the stem length; a 0 sentinel then lets accents that follow the stem's
            // last letter still be read.
            char stemChar = i < decomposedStem.length() ? decomposedStem.charAt(i) : 0;
            char inflChar = decomposedInfl.charAt(j);

            if (stemChar != 0 && isAccent(stemChar)) {
                // We considder only the lead accent in a compound character sequence so we reject further parsing

                if (k == 0) {
                    throw new NLPException("Unexpected accent at the beggining of term");
                }

                if (inflChar != stemChar) {
                    log.warn("Accent in inflection '" + inflection + "' at position " + k + " expected to match accent in stem '" + stem + "'" + ". This inflection will not be optimally packed");
                    // Decrementing k moves the preceding base letter out of the common part, so
                    // the suffix carries it literally together with its accent.
                    k--;
                    break;
                }

                // Accent shared by stem and inflection is kept; combined accents are not

                char prevChar = decomposedStem.charAt(i - 1);

                if (isAccent(prevChar)) {
                    log.warn("Combined accents detected in stem '" + stem + "'");
                    k--;
                    break;
                }

                i++;
                j++;
                continue;
            } else if (isAccent(inflChar)) {

                // Encode accent information in inflection

                if (k == 0) {
                    throw new NLPException("Unexpected accent at the beggining of term");
                }

                // Combined accent sequences are not encoded

                char prevChar = decomposedInfl.charAt(j - 1);

                if (isAccent(prevChar)) {
                    log.warn("Combined accents detected in inflection '" + decomposedInfl + "'");
                    k--;
                    break;
                }

                // Takes the precomposed letter from the composed inflection at k - 1. Its list
                // index plus one becomes the class, so a class of 0 means no accent.
                char accentedChar = inflection.charAt(k - 1);
                Integer accentIndex = accentedCharsCodes.get(accentedChar);

                if (accentIndex == null) {
                    accentIndex = accentedCharList.size();

                    // Classes 1 to 7 must fit the 3 class bits.
                    if (accentIndex + 1 > MAX_ACCENT_CLASSES) {
                        throw new NLPException("Too many accentable letters in a dictionary");
                    }

                    accentedCharsCodes.put(accentedChar, accentIndex);
                    accentedCharList.add(accentedChar);
                }

                int accentPosition = 0;

                // The position is how many times the same base letter occurs earlier in the stem,
                // so it picks which occurrence carries the accent.
                for (int z = 0; z < k - 1; z++) {
                    if (stem.charAt(z) == prevChar) {
                        accentPosition++;
                    }
                }

                if (accentPosition > MAX_ACCENT_POSITIONS) {
                    log.warn("Too many '" + prevChar + "' in a term '" + stem + "' to encode accent position for inflection '" + inflection + "'" + ". This inflection will not be optimally packed");
                    k--;
                    break;
                }

                // Limit the count of accent per term to 2

                if (accents < MAX_ACCENTS_PER_TERM) {
                    // Each accent shifts in its class and then its position, 3 bits apiece, so the
                    // most recent accent ends up in the lowest bits.
                    accumAccents <<= MAX_ACCENT_POSITION_BITS;
                    accumAccents |= accentIndex + 1;
                    accumAccents <<= MAX_ACCENT_POSITION_BITS;
                    accumAccents |= accentPosition;
                    accents++;
                    j++;
                    continue;
                }

                log.warn("Too many accents per term '" + stem + "' for inflection '" + inflection + "'" + ". This inflection will not be optimally packed");
                k--;
                break;

            } else if (stemChar == inflChar) {
                i++;
                j++;
                k++;
                continue;
            }

            break;
        }

        // Swap accumAccents because they are accumulated in reverse order

        int eatChars = stem.length() - k;

        // Encode eat characters count. Irregular inflections have their bits set.

        if (eatChars > MAX_EAT_CHARS) {
            // More than 15 dropped characters cannot fit the eat bits, so the whole inflection is
            // treated as irregular.
            return IRREGULAR_MASK;
        }

        int reverseAccents = 0;

        // Reverses the pairs so the first accent sits in the lowest bits, the order in which
        // getForms decodes them.
        while (accumAccents != 0) {
            int accentPosition = accumAccents & MAX_ACCENT_POSITIONS;
            accumAccents >>>= MAX_ACCENT_POSITION_BITS;
            int accentIndex = accumAccents & MAX_ACCENT_CLASSES;
            accumAccents >>>= MAX_ACCENT_POSITION_BITS;
            reverseAccents <<= MAX_ACCENT_POSITION_BITS;
            reverseAccents |= accentIndex;
            reverseAccents <<= MAX_ACCENT_POSITION_BITS;
            reverseAccents |= accentPosition;

        }

        // Example: stem "cafe" and inflection "café" match four letters, and then the sentinel
        // meets U+0301 with 'e' before it. The class is 1 if 'é' is new, and the position is 0
        // because "caf" has no 'e', giving accent bits 8 shifted left by 16 and an eat count of 0.
        return (eatChars << (TRANSFORM_CODE_BITS - MAX_EAT_BITS))
                | (reverseAccents << MAX_SUFFIX_BITS);
    }

    /**
     * The suffix index is stored plus one so that a zero index means no suffix. An irregular
     * inflection uses the whole word as its suffix.
     */
    protected void addInflection(String stem, String inflection) throws NLPException {
        Integer ruleCode = encodeTransfomationRules(stem, inflection);

        int transformCode;

        if (ruleCode == IRREGULAR_MASK) {
            int suffixIndex = addSuffix(inflection, suffixCodes);
            transformCode = ruleCode | (suffixIndex + 1);
            irregularCount++;
        } else {
            int eat = ruleCode >>> (TRANSFORM_CODE_BITS - MAX_EAT_BITS);
            int commonLen = stem.length() - eat;
            // Cuts the suffix from the composed inflection after the kept part of the stem; "café"
            // from "cafe" leaves the empty suffix.
            String suffix = inflection.substring(commonLen);
            int suffixIndex = addSuffix(suffix, suffixCodes);
            transformCode = ruleCode | (suffixIndex + 1);
        }

        try {
            byte[] stemBytes = stem.getBytes(encoding.name());
            Set<Integer> set = stemSuffixes.get(stemBytes);

            // stemCount and charCount count distinct stems and their bytes, which size the buffer
            // in pack.
            if (set == null) {
                set = new TreeSet<Integer>();
                stemSuffixes.put(stemBytes, set);
                stemCount++;
                charCount += stemBytes.length;
            }

            set.add(transformCode);
        } catch (UnsupportedEncodingException ex) {
            throw new NLPException(ex.toString(), ex);
        }
    }

    /**
     * Separates stem bytes from offset and rank-digit bytes.
     */
    private static boolean isChar(byte b) {
        return (b & 0x00FF) >= MIN_CHAR;
    }

    /**
     * Rebuilds the full stem for the entry at entryStart. It copies the entry's own tail, then
     * walks back through earlier entries to fill the borrowed prefix. Example: "walk" stored
     * whole, then "walked" with offset 4 storing "ed", then "walker" with offset 5 storing "r".
     * Unpacking "walker" copies "r" to index 5, takes 'e' from "walked" (delta 1), then "walk"
     * from the first entry.
     */
    protected byte[] unpackWord(int entryStart) {
        int offset = data[entryStart];
        int stemStart;

        // Skip suffix codes 

        for (stemStart = entryStart + 1; !isChar(data[stemStart]); stemStart++) {
        }

        int stemEnd;

        // Skip stem part

        for (stemEnd = stemStart + 1; stemEnd < data.length && isChar(data[stemEnd]); stemEnd++) {
        }

        int len = stemEnd - stemStart;
        byte[] result = new byte[offset + len];
        System.arraycopy(data, stemStart, result, offset, len);

        if (offset == 0) {
            return result;
        }

        // Unpack offsets

        for (int i = entryStart - 1; i >= 0; i--) {
            // Skip stem chars in previous entry

            for (; isChar(data[i]); i--) {
            }

            // Skip suffix codes in previous entry

            for (; i > 1 && !isChar(data[i - 1]); i--) {
            }

            // data[0] is the first entry's offset byte. Stopping at i > 1 never reads data[-1],
            // and any stop at 0 or 1 means the first entry.
            if (i <= 1) {
                i = 0;
            }

            int offs = data[i];
            int delta = offset - offs;

            // An earlier entry that borrows as much as the current offset or more has none of the
            // missing bytes stored, so it is skipped.
            if (delta > 0) {
                offset -= delta;
                int start;

                for (start = i + 1; !isChar(data[start]); start++) {
                }

                for (int j = 0; j < delta; j++) {
                    result[offset + j] = data[start + j];
                }
            }

            // An entry with offset 0 is stored whole, so the prefix is complete.
            if (offs == 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns the length of the common prefix. The assert keeps that length within a byte, since
     * it is stored as one.
     */
    protected byte computeOffset(byte[] word1, byte[] word2) {
        int n = Math.min(word1.length, word2.length);

        assert n <= 255;

        for (int i = 0; i < n; i++) {
            if (word1[i] != word2[i]) {
                return (byte) i;
            }
        }

        return (byte) n;
    }

    /**
     * From an entry's start, skips the offset and rank digits and then the stem, landing on the
     * next entry's start or data.length.
     */
    private int findEntryEnd(int pos) {
        // Skip suffixes

        for (; (data[pos] & 0x00FF) < MIN_CHAR; pos++) {
        }

        // Skip stem

        for (; pos < data.length && (data[pos] & 0x00FF) >= MIN_CHAR; pos++) {
        }

        return pos;
    }

    /**
     * From any byte of an entry, walks back to that entry's offset byte.
     */
    private int findEntryStart(int pos) {
        // Skip stem

        for (; (data[pos] & 0x00FF) >= MIN_CHAR; pos--) {
        }

        // Skip suffixes

        for (; pos > 1 && (data[pos - 1] & 0x00FF) < MIN_CHAR; pos--) {
        }

        if (pos <= 1) {
            return 0;
        }

        return pos;
    }

    /**
     * Unsigned lexicographic order, with a proper prefix sorting before the longer array.
     */
    class ByteComparator implements Comparator<byte[]> {

        @Override
        public int compare(byte[] o1, byte[] o2) {
            for (int i = 0; i < Math.min(o1.length, o2.length); i++) {
                if (o1[i] != o2[i]) {
                    return (o1[i] & 0x00FF) - (o2[i] & 0x00FF);
                }
            }

            if (o1.length == o2.length) {
                return 0;
            }

            return o1.length - o2.length;
        }
    }

    /**
     * Bisects byte positions rather than entries: each midpoint is moved back to its entry start
     * and unpacked, and the entry-start position is returned on a match.
     */
    protected int binarySearch(byte[] x, Comparator<byte[]> comparator) {
        int low = 0;
        int high = data.length - 1;
        int mid = 0;
        byte[] midval = null;

        while (low <= high) {
            mid = (low + high) >>> 1;
            mid = findEntryStart(mid);
            midval = unpackWord(mid);

            int diff = comparator.compare(midval, x);

            if (diff < 0) {
                // low jumps to the next entry's start. high = mid - 1 lands inside the previous
                // entry, which the next round moves back to its start.
                low = findEntryEnd(mid);
            } else if (diff > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }

        return -1;  // key not found
    }

    protected int getMaxSuffixes() {
        return MAX_SUFFIXES;
    }

    /**
     * Codes are dense, start at 0, and equal each suffix's index in suffixList.
     */
    protected int addSuffix(String suffix, Map<String, Integer> suffixCodes) throws NLPException {
        Integer code = suffixCodes.get(suffix);

        if (code == null) {
            if (suffixList.size() >= getMaxSuffixes()) {
                throw new NLPException("Max size (" + getMaxSuffixes() + ") for the suffix universe has bean reached");
            }

            code = suffixCodes.size();
            suffixCodes.put(suffix, code);
            suffixList.add(suffix);
        }

        return code;
    }

    public int size() {
        return stemCount;
    }

    /**
     * Counts how many stems share each distinct code set, then ranks the sets by that count. The
     * returned map gives each set's rank, and suffixSetCodes is filled in rank order.
     */
    private Map<Set<Integer>, Integer> rankSuffixSets() throws NLPException {
        ArrayList<Set<Integer>> suffixSetList = new ArrayList<Set<Integer>>();
        Map<Set<Integer>, Integer> suffixSetMap = new HashMap<Set<Integer>, Integer>();

        for (Iterator<Map.Entry<byte[], Set<Integer>>> it = stemSuffixes.entrySet().iterator(); it.hasNext();) {
            Map.Entry<byte[], Set<Integer>> entry = it.next();
            Set<Integer> suffixSet = entry.getValue();
            Integer value = suffixSetMap.get(suffixSet);

            if (value == null) {
                int suffixSetId = suffixSetList.size();

                if (suffixSetId > MAX_SUFFIX_SETS) {
                    throw new NLPException("Max suffix set limit has been reached");
                }

                // A new set starts with a count of 1; rank ids are assigned later, after sorting.
                suffixSetMap.put(suffixSet, 1);
                suffixSetList.add(suffixSet);
            } else {
                suffixSetMap.put(suffixSet, value + 1);
            }
        }

        Set<Integer>[] suffixSets = new TreeSet[suffixSetMap.size()];
        suffixSetMap.keySet().toArray(suffixSets);
        // Sorts by count, descending, so the most common set gets rank 0, which pack stores with
        // no digits at all.
        Arrays.sort(suffixSets, new Comparator<Set<Integer>>() {
            @Override
            public int compare(Set<Integer> o1, Set<Integer> o2) {
                int count1 = suffixSetMap.get(o1);
                int count2 = suffixSetMap.get(o2);
                return count2 - count1;
            }
        });

        // The statistics read counts here, before the loop below overwrites them with ranks.
        int top1SfxCount = suffixSetMap.get(suffixSets[0]);
        int topNSfxCount = 0;

        for (int i = 0; i < Math.min(suffixSets.length, MIN_CHAR); i++) {
            int count = suffixSetMap.get(suffixSets[i]);
            topNSfxCount += count;
        }

        int topNNSfxCount = 0;

        for (int i = 0; i <= Math.min(suffixSets.length - 1, MIN_CHAR * MIN_CHAR); i++) {
            int count = suffixSetMap.get(suffixSets[i]);
            topNNSfxCount += count;
        }

        suffixSetCodes = new int[suffixSets.length][];

        for (int i = 0; i < suffixSets.length; i++) {
            suffixSetMap.put(suffixSets[i], i);
            suffixSetCodes[i] = new int[suffixSets[i].size()];

            int j = 0;

            for (int code : suffixSets[i]) {
                suffixSetCodes[i][j++] = code;
            }
        }

        DecimalFormat format = new DecimalFormat("0.00%");
        log.info("Top 1 Suffix Sets  %=" + format.format((float) top1SfxCount / stemCount));
        log.info("Top 38 Suffix Sets  %=" + format.format((float) topNSfxCount / stemCount));
        log.info("Top 1444 Suffix Sets  %=" + format.format((float) topNNSfxCount / stemCount));

        return suffixSetMap;
    }

    /**
     * Consumes stemSuffixes in sorted order. Each entry is written as an offset byte, the
     * little-endian base-38 digits of its set rank, and the stem bytes not shared with the
     * previous stem.
     */
    protected void pack() throws UnsupportedEncodingException, NLPException {
        log.info("Packing in-memory dictionary");

        long totalLength = 0;
        long totalSuffixes = 0;
        long singleSuffixStems = 0;
        long totalOffset = 0;

        int maxOffset = 0;
        int maxStem = 0;
        int maxPackedStem = 0;

        Map<Set<Integer>, Integer> suffixSetMap = rankSuffixSets();

        // Per stem: the offset byte, up to four rank digits in base MIN_CHAR and the stem bytes
        byte[] buffer = new byte[stemCount * 5 + charCount];

        byte[] prevStem = null;

        int pos = 0;
        int offsetPeriod = 0;

        for (Iterator<Map.Entry<byte[], Set<Integer>>> it = stemSuffixes.entrySet().iterator(); it.hasNext();) {
            Map.Entry<byte[], Set<Integer>> entry = it.next();
            byte[] currentStem = entry.getKey();

            if (currentStem.length > maxStem) {
                maxStem = currentStem.length;
            }

            Set<Integer> suffixSet = entry.getValue();
            byte offset = 0;

            if (prevStem != null) {
                offset = computeOffset(prevStem, currentStem);

                // An entry is front-coded only when it shares at least 3 bytes with the previous
                // stem; after 10 in a row, it also needs at least 10 shared bytes.
                if (offset >= MIN_COMMON_CHARS_TO_OFFSET
                        && (offsetPeriod < OFFSET_RESET_PERIOD
                        || offset >= MIN_COMMON_CHARS_TO_IGNORE_RESET)) {
                    offsetPeriod++;
                    totalOffset += offset;

                    if (offset > maxOffset) {
                        maxOffset = offset;
                    }
                } else {
                    offset = 0;
                    offsetPeriod = 0;
                }
            }

            // Capping at 37 keeps the offset byte below MIN_CHAR, so it is never read as a stem
            // byte.
            if (offset >= MIN_CHAR) {
                offset = MIN_CHAR - 1;
            }

            buffer[pos++] = offset;

            // Rank 0 writes no digit; rank 38 writes 0 and then 1.
            for (int rank = suffixSetMap.get(suffixSet); rank != 0; rank /= MIN_CHAR) {
                int part = rank % MIN_CHAR;
                buffer[pos++] = (byte) part;
            }

            for (int i = offset; i < currentStem.length; i++) {
                assert isChar(currentStem[i]);
                buffer[pos++] = currentStem[i];
            }

            if (maxPackedStem < currentStem.length - offset) {
                maxPackedStem = currentStem.length - offset;
            }

            formCount += suffixSet.size();
            totalLength += currentStem.length + offset;
            totalSuffixes += suffixSet.size();

            if (suffixSet.size() == 1) {
                singleSuffixStems++;
            }

            // Removes each entry as it is packed; prevStem still holds the full previous key for
            // the next comparison.
            it.remove();
            prevStem = currentStem;
        }

        data = new byte[pos];
        System.arraycopy(buffer, 0, data, 0, pos);

        // Both build maps are dropped, so addInflection fails after packing. suffixList and
        // accentedCharList are kept because getForms needs them.
        stemSuffixes = null;

        suffixCodes = null;

        log.info("Stats: ****************************");
        log.info("Total stems: " + size());
        log.info("Single suffix stems: " + singleSuffixStems);
        log.info("Avg length: " + (float) totalLength / size());
        log.info("Avg suffix count: " + (float) totalSuffixes / size());
        log.info("Avg offset: " + (float) totalOffset / size());
        log.info("Max offset: " + maxOffset);
        log.info("Max stem: " + maxStem);
        log.info("Max packed stem: " + maxPackedStem);
        log.info("Irregularities: " + irregularCount);
        log.info("Forms: " + formCount);
        log.info("Suffixes: " + suffixList.size());
        log.info("Suffix Sets: " + suffixSetMap.size());
        log.info("Data size: " + data.length);
    }

    /**
     * Returns null when the stem is absent. The lower-cased stem is used only for the search,
     * while forms are built from the stem as passed in.
     */
    @Override
    public Set<String> getForms(String stem) throws NLPException {
        try {
            int pos = binarySearch(stem.toLowerCase().getBytes(encoding.name()), new ByteComparator());

            Set<String> result = new TreeSet<String>();

            if (pos < 0) {
                return null;
            }

            int rank = 0;
            int i = pos + 1;
            int ratio = 1;

            // Decode suffix set rank that follows the offset byte

            while (!isChar(data[i])) {
                // Mirrors pack: the digits 0 and 1 decode to 0 * 1 + 1 * 38 = 38.
                rank += data[i++] * ratio;
                ratio *= MIN_CHAR;
            }

            for (int code : suffixSetCodes[rank]) {
                StringBuilder builder = new StringBuilder();

                // All upper 16 bits set marks a whole-word form.
                if ((code & IRREGULAR_MASK) == IRREGULAR_MASK) {
                    String irregular = suffixList.get((code & SUFFIX_INDEX_MASK) - 1);
                    builder.append(irregular);
                } else {
                    int suffixEat = (code >>> (TRANSFORM_CODE_BITS - MAX_EAT_BITS)) & MAX_EAT_CHARS;
                    int suffixCode = code & SUFFIX_INDEX_MASK;
                    int accumAccents = (code >>> MAX_SUFFIX_BITS) & ((1 << MAX_ACCENT_BITS) - 1);
                    String prefix = stem.substring(0, stem.length() - suffixEat);
                    int offset = 0;

                    // Accents are decoded from the lowest bits up. Each one replaces a given
                    // occurrence of its base letter in the kept prefix, copying the text up to
                    // that point first.
                    while (accumAccents != 0) {
                        int accentPosition = accumAccents & MAX_ACCENT_POSITIONS;
                        accumAccents >>>= MAX_ACCENT_POSITION_BITS;
                        int accentIndex = accumAccents & MAX_ACCENT_CLASSES;
                        accumAccents >>>= MAX_ACCENT_POSITION_BITS;

                        char accentedChar = accentedCharList.get(accentIndex - 1);
                        String decomposed = Normalizer.normalize(String.valueOf(accentedChar), Normalizer.Form.NFD);
                        char unaccented = decomposed.charAt(0);

                        int count = 0;

                        // Finds the occurrence numbered accentPosition (counting from 0) of the
                        // base letter.
                        for (int j = 0; j < prefix.length(); j++) {
                            if (prefix.charAt(j) == unaccented) {
                                if (count == accentPosition) {
                                    builder.append(prefix, offset, j);
                                    builder.append(accentedChar);
                                    offset = j + 1;
                                    break;
                                }

                                count++;
                            }
                        }
                    }

                    builder.append(prefix, offset, prefix.length());

                    if (suffixCode != 0) {
                        String suffix = suffixList.get(suffixCode - 1);

                        // A stem ending in an upper-case letter gets an upper-cased suffix.
                        if (Character.isUpperCase(stem.charAt(stem.length() - 1))) {
                            suffix = suffix.toUpperCase();
                        }

                        builder.append(suffix);
                    }
                }

                result.add(builder.toString());
            }

            return result;
        } catch (UnsupportedEncodingException ex) {
            throw new NLPException(ex.toString(), ex);
        }
    }

    /**
     * Reads the fields in the same order save writes them. formCount and irregularCount are not
     * stored, so they stay 0 after loading.
     */
    protected void read(InputStream is) throws IOException, NLPException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
        byte[] encodingBytes = new byte[dis.readByte()];
        dis.readFully(encodingBytes);
        // The encoding name is read as ISO-8859-1 because the dictionary's charset is not known
        // yet.
        encoding = Charset.forName(new String(encodingBytes, "ISO-8859-1"));

        byte[] langBytes = new byte[dis.readByte()];
        dis.readFully(langBytes);
        Language lang = Language.valueOf(new String(langBytes, encoding.name()));
        setStemmerLanguage(lang);

        int suffixCount = dis.readUnsignedShort();

        for (int i = 0; i < suffixCount; i++) {
            byte[] suffixBytes = new byte[dis.readShort()];
            dis.readFully(suffixBytes);
            String suffix = new String(suffixBytes, encoding.name());
            suffixList.add(suffix);
        }

        int suffixSetCount = dis.readUnsignedShort();
        suffixSetCodes = new int[suffixSetCount][];

        for (int i = 0; i < suffixSetCodes.length; i++) {
            suffixSetCodes[i] = new int[dis.readShort()];

            for (int j = 0; j < suffixSetCodes[i].length; j++) {
                suffixSetCodes[i][j] = dis.readInt();
            }
        }

        int accentedCharCount = dis.readShort();

        for (int i = 0; i < accentedCharCount; i++) {
            char c = dis.readChar();
            accentedCharList.add(c);
        }

        stemCount = dis.readInt();
        int dataSize = dis.readInt();
        data = new byte[dataSize];
        dis.readFully(data);
    }

    @Override
    public void save(OutputStream os) throws IOException {
        log.info("Saving in-memory dictionary");
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
        byte[] encodingBytes = encoding.name().getBytes("ISO-8859-1");
        dos.writeByte(encodingBytes.length);
        dos.write(encodingBytes);

        byte[] langBytes = getStemmerLangauge().name().getBytes(encoding.name());
        dos.writeByte(langBytes.length);
        dos.write(langBytes);

        dos.writeShort(suffixList.size());

        for (String suffix : suffixList) {
            byte[] suffixBytes = suffix.getBytes(encoding.name());
            dos.writeShort(suffixBytes.length);
            dos.write(suffixBytes);
        }

        dos.writeShort(suffixSetCodes.length);

        for (int i = 0; i < suffixSetCodes.length; i++) {
            dos.writeShort(suffixSetCodes[i].length);

            for (int code : suffixSetCodes[i]) {
                dos.writeInt(code);
            }
        }

        dos.writeShort(accentedCharList.size());

        for (char c : accentedCharList) {
            dos.writeChar(c);
        }

        dos.writeInt(stemCount);
        dos.writeInt(data.length);
        dos.write(data);
        dos.flush();
    }

    @Override
    public Iterator<String> getStemIterator() throws NLPException {
        return new Iterator<String>() {
            int pos = 0;

            @Override
            public boolean hasNext() {
                return pos < data.length;
            }

            @Override
            public String next() {
                byte[] entry = unpackWord(pos);

                // Skip suffixes

                while (pos < data.length && !isChar(data[pos])) {
                    pos++;
                }

                // Skip stem

                while (pos < data.length && isChar(data[pos])) {
                    pos++;
                }

                return new String(entry, encoding);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    /**
     * Summarises counts, suffixes and accented letters for logging.
     */
    @Override
    public String toString() {
        StringBuilder accentBuf = new StringBuilder();

        for (char accentedChar : accentedCharList) {
            accentBuf.append(accentedChar);
        }

        return this.getClass().getName()
                + " lang: " + getStemmerLangauge()
                + " data bytes: " + data.length
                + " stems: " + stemCount
                + " forms: " + formCount
                + " suffixes: " + suffixList.size() + " " + suffixList
                + " suffix sets: " + suffixSetCodes.length
                + " irregularities: " + irregularCount
                + " accents: " + accentedCharList.size() + " " + accentBuf.toString();
    }
}
