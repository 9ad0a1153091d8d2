/*
 * Checks that asking EncodingDetector for more readings of one stored item, given the readings
 * shown first, returns at least one new reading and none whose charset was already listed. The
 * item is Cyrillic text encoded as windows-1251 and stored as item 1 in a TagStore before either
 * call.
 */
package com.teltario.encoding;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preview's "more" footer adds the readings of charsets not shown yet. */
@RunWith(RobolectricTestRunner.class)
public class EncodingDetectorTest {

    @Test
    public void moreAddsOnlyUnseenCharsets() throws Exception {
        TagStore store = new TagStore();
        byte[] bytes = "Привет мир, это песня".getBytes("windows-1251");
        store.computeCorrectable(1, bytes);
        store.setItemData(1, bytes);
        List<DecodedText> first = EncodingDetector.decodeWithCandidates(store, 1, RuntimeEnvironment.getApplication(), false, null);
        List<DecodedText> more = EncodingDetector.decodeWithCandidates(store, 1, RuntimeEnvironment.getApplication(), true, first);
        for (DecodedText shown : first) {
            for (DecodedText added : more) {
                // Every entry of the first list is compared with every added entry by charset
                // name, so any repeat fails the test.
                assertTrue(!shown.getEncoding().equals(added.getEncoding()));
            }
        }
        assertTrue(more.size() > 0);
    }
}
