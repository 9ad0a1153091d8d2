package com.teltario.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tag bytes in a legacy charset get their right reading first among the candidates. */
@RunWith(RobolectricTestRunner.class)
public class EncodingDetectorTest {

    private static List<DecodedText> readings(int slot, String text, String charset) throws Exception {
        TagStore store = new TagStore();
        byte[] bytes = text.getBytes(charset);
        store.computeCorrectable(slot, bytes);
        store.setItemData(slot, bytes);
        return EncodingDetector.decodeWithCandidates(store, slot, RuntimeEnvironment.getApplication(), false, null);
    }

    @Test
    public void gbkAndShiftJisReadRightFirst() throws Exception {
        String title = "我们的爱情故事永远不会结束";
        List<DecodedText> list = readings(0, title, "GBK");
        assertEquals(title, list.get(0).getItem(0));
        assertTrue(list.size() > 1);
        String artist = "東京の夜空に輝く星たちの歌";
        assertEquals(artist, readings(3, artist, "Shift_JIS").get(0).getItem(3));
    }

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
                assertTrue(!shown.getEncoding().equals(added.getEncoding()));
            }
        }
        assertTrue(more.size() > 0);
    }
}
