/*
 * Runs a command-line round trip for the M4A tag editor and needs two paths. It reads six values
 * from the first file by hex key and dumps them, then writes all six plus a fixed year to the
 * second. Finally it reopens the second file and prints four values, both as dumps and as text.
 */
package org.jaudiotagger;

import com.teltario.m4a.tag.M4aTagEditor;
import com.teltario.m4a.tag.M4aUtils;

import java.util.HashMap;

import org.jaudiotagger.tag.FieldKey;

public class Main {

	public static void main(String[] args) {
		// Copies the text tags of args[0] into args[1], then reads the second file back to show
		// the result.
		if (args.length < 2) {
			System.out.println("usage: Main <source.m4a> <target.m4a>");
			return;
		}
		M4aTagEditor editor = new M4aTagEditor(args[0]);
		// Keys are hex strings passed to readValue as they are; the same strings read the target
		// back below.
		byte[] pb_title = editor.readValue("A96E616D");
        byte[] pb_album = editor.readValue("A9616C62");
        byte[] pb_artist = editor.readValue("A9415254");
        byte[] pb_album_artist = editor.readValue("61415254");
        byte[] pb_genre = editor.readValue("A967656E");
        byte[] pb_composer = editor.readValue("A9777274");
        System.out.println("----------");
        M4aUtils.hexDump(pb_title);
        M4aUtils.hexDump(pb_album);
        M4aUtils.hexDump(pb_composer);
        M4aUtils.hexDump(pb_genre);
        M4aUtils.hexDump(editor.readValue("A96E616D"));
        
        HashMap<FieldKey, Object> songInfo = new HashMap<>();
        songInfo.put(FieldKey.TITLE, pb_title);
        
		System.out.println("**");
        M4aUtils.hexDump(pb_title);
        
        songInfo.put(FieldKey.ARTIST, pb_artist);
        songInfo.put(FieldKey.ALBUM, pb_album);
        songInfo.put(FieldKey.ALBUM_ARTIST, pb_album_artist);
        songInfo.put(FieldKey.COMPOSER, pb_composer);
        songInfo.put(FieldKey.GENRE, pb_genre);
        // YEAR is the only String value; every other entry is a byte[] from the source, and no
        // LYRICS, TRACK or cover entry is added.
        songInfo.put(FieldKey.YEAR, "1984");
        
        M4aTagEditor editor2 = new M4aTagEditor(args[1]);
        editor2.writeTags(songInfo);
        
        // A new editor on the target path, created after writeTags, supplies all output below.
        M4aTagEditor editor4 = new M4aTagEditor(args[1]);
        
        System.out.println("------");
        
        System.out.println("**");
        M4aUtils.hexDump(editor4.readValue("A96E616D"));
        M4aUtils.hexDump(editor4.readValue("A9415254"));
        M4aUtils.hexDump(editor4.readValue("A9777274"));
        M4aUtils.hexDump(editor4.readValue("A967656E"));
        // new String decodes the bytes with the platform default charset.
        System.out.println("TITLE:"+new String(editor4.readValue("A96E616D")));
        System.out.println("ARTIST:"+new String(editor4.readValue("A9415254")));
        System.out.println("COMPOSER:"+new String(editor4.readValue("A9777274")));
        System.out.println("GENRE:"+new String(editor4.readValue("A967656E")));
        System.out.println("------");
	}

}
