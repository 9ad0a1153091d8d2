package com.teltario.ideditor.tag;

import java.nio.charset.Charset;

import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;

/**
 * Text fields as bytes, over jaudiotagger's public String API: values are read and written as
 * UTF-8, which is how Vorbis comments and MP4 atoms store text. An empty value removes the field.
 */
public final class RawTagFields {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private RawTagFields() {
    }

    /** The first value of the field as UTF-8 bytes, an empty array when the field is absent. */
    public static byte[] getRawFirst(Tag tag, FieldKey key) {
        String value = tag.getFirst(key);
        return value == null ? new byte[0] : value.getBytes(UTF_8);
    }

    public static void setRawField(Tag tag, FieldKey key, byte[] value) throws FieldDataInvalidException {
        if (value == null || value.length == 0) {
            tag.deleteField(key);
        } else {
            tag.setField(key, new String(value, UTF_8));
        }
    }

    public static void setRawField(Mp4Tag tag, Mp4FieldKey key, byte[] value) throws FieldDataInvalidException {
        if (value == null || value.length == 0) {
            tag.deleteField(key);
        } else {
            tag.setField(key, new String(value, UTF_8));
        }
    }
}
