/*
 * Parses an M4A or MP4 file held fully in memory. It records where the boxes along the
 * moov.udta.meta.ilst chain and the stco chunk-offset box sit, and can rebuild the file bytes with
 * a new ilst. The constructor reads the file and, when the type header matches, runs readBox,
 * which fills the per-level offset lists, the tag's item map and stcoBox. loadBox then rebuilds
 * bottom-up: loadIlstBox, loadMetaBytes, loadUdtaBox and loadMoovBox each copy their level's
 * children from the original bytes and swap in the rebuilt child, and loadBox patches stco when
 * mdat moves. The updateBox methods instead write tags to the file on disk through jaudiotagger,
 * and they set the cover-only mode that loadIlstBox also reads.
 */
package com.teltario.id4;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.mp4.field.Mp4TrackField;

/**
 * Each instance serves one file: every offset it stores indexes into the byte snapshot taken in
 * the constructor.
 */
public class M4AReader {
    private String TAG = "M4A";

    /**
     * When true, readBox and the load methods print each box's path, size and running total to
     * standard output.
     */
    private boolean DEBUG = false;

    /**
     * Position and size of the stco box found while scanning. readBox overwrites it on each stco
     * it meets, so it holds the last one, and adjustStcoBox does nothing while it is null.
     */
    private M4ABox stcoBox;

    String[] rootPath = {"ftyp", "moov", "free", "mdat"};
    /**
     * Container names that readBox descends into; for meta it also skips the 4 version and flags
     * bytes before the children.
     */
    String[] ilstPath = {"moov", "udta", "meta", "ilst"};
    /**
     * More containers readBox descends into, so it can reach the stco box inside the sample table.
     */
    String[] stblPath = {"trak", "mdia", "minf", "stbl"};

    /**
     * Pending replacement payloads for ilst items. loadIlstBox rebuilds an item only when its
     * field is non-null, and clear() resets them all.
     */
    private byte[] mTitleBytes      = null;
    private byte[] mArtistBytes     = null;
    private byte[] mAlbumBytes      = null;
    private byte[] mYearBytes       = null;
    private byte[] mLyricsBytes     = null;
    private byte[] mArtworkBytes    = null;
    private byte[] mTrackNumBytes   = null;
    private byte[] mGenreBytes      = null;
    private byte[] mComposerBytes   = null;

    /**
     * Set by each updateBox overload and read later by loadIlstBox, so the last updateBox call
     * decides whether loadBox rebuilds only the artwork item.
     */
    private boolean isUpdateCoverOnly = false;

    /**
     * Snapshot of the whole file; every recorded offset indexes into it, and it is null after
     * clear() or when reading returned null.
     */
    private byte[] m4aBoxBytes;
    private String m4aDataPath;
    private M4ATag m4aTag;

    /**
     * Box offsets per level in file order, filled by readBox and walked by the matching load
     * method; boxes on any other path are not recorded.
     */
    private List<Integer> listRootBoxOffset;
    private List<Integer> listMoovBoxOffset;
    private List<Integer> listUdtaBoxOffset;
    private List<Integer> listMetaBoxOffset;
    private List<Integer> listIlstBoxOffset;

    /**
     * Any exception is only logged, so an exception from Utils.readFile leaves m4aTag and every
     * offset list unset.
     */
    public M4AReader(String path) {
        try {
            m4aBoxBytes = Utils.readFile(path);
            m4aDataPath = path;
            m4aTag = new M4ATag();

            listRootBoxOffset = new ArrayList<>();
            listMoovBoxOffset = new ArrayList<>();
            listUdtaBoxOffset = new ArrayList<>();
            listMetaBoxOffset = new ArrayList<>();
            listIlstBoxOffset = new ArrayList<>();

            // Bytes 4 to 10 must read ftypM4A or ftypmp4, or nothing is scanned. A file of 4 to 10
            // bytes is zero-padded by copyOfRange and fails the match, while a file under 4 bytes
            // throws into the catch.
            if(m4aBoxBytes!=null && (
                    new String(Arrays.copyOfRange(m4aBoxBytes,4, 11)).equals("ftypM4A") ||
                    new String(Arrays.copyOfRange(m4aBoxBytes,4, 11)).equals("ftypmp4")
            )) {
                readBox("", m4aBoxBytes, 0, m4aBoxBytes.length);
            }
        } catch (Exception e) {
            Log.e(TAG, "M4AReader, e = " + e.toString());
        }
    }

    /**
     * Walks sibling boxes in data from offset to offset+length, each starting with its size and
     * 4-byte name, recording offsets and recursing into containers. A size of zero, a size under
     * 8, or a box running past the range ends the walk at that level and keeps whatever was
     * already recorded.
     */
    public void readBox(String boxPath, byte[] data, int offset, int length) {
        int boxSize;
        for (int seek = offset; seek < offset + length; seek += boxSize) {
            if(offset + length - seek < 8) {return;}
            boxSize = Utils.getSize(data, seek);
            if(boxSize==0) {return;}
            if(boxSize < 8 || boxSize > offset + length - seek) {return;}

            byte[] boxNameBytes = Arrays.copyOfRange(data, seek+4, seek+8);
            String boxName      = new String(boxNameBytes);
            String boxNameHex   = Utils.bytesToHex(boxNameBytes);

            //record box offsets per level along the moov.udta.meta.ilst path
            if(boxPath.equals("")) {
                listRootBoxOffset.add(seek);
            } else if(boxPath.equals("moov.")) {
                listMoovBoxOffset.add(seek);
            } else if(boxPath.equals("moov.udta.")) {
                listUdtaBoxOffset.add(seek);
            } else if(boxPath.equals("moov.udta.meta.")) {
                listMetaBoxOffset.add(seek);
            } else if(boxPath.equals("moov.udta.meta.ilst.")) {
                listIlstBoxOffset.add(seek);
            }

            if(DEBUG) {
                System.out.println("  <" + boxPath + boxName +">" +
                        " size:" + boxSize +
                        ", offset:" + seek);
            }

            // True when the name is already a segment of the current path. For example, a meta
            // under moov.udta.meta. gives .moov.udta.meta., which contains .meta.; such a box is
            // recorded but not descended into, and its seek is never shifted.
            boolean isNestedAgain = ("." + boxPath).contains("." + boxName + ".");

            if(isNestedAgain) {
                //a box of this kind is already open on the current path
            } else if(Arrays.asList(ilstPath).contains(boxName)) {
                // seek moves past meta's version and flags so its children start 12 bytes in. The
                // shift is undone below, so it only reaches the box stored below.
                if(boxName.equals("meta")) {
                    //skip version & flags of the meta box
                    seek += 4;
                }
                // For meta, seek has already moved 4 bytes, so children start 12 bytes into the
                // box. A meta at 1000 of size 300 scans children from 1012 up to 1300.
                readBox(boxPath + boxName + ".", data, seek + 8,
                        boxName.equals("meta") ? boxSize - 12 : boxSize - 8);
            } else if(Arrays.asList(stblPath).contains(boxName)) {
                // Sample-table containers are scanned only so the stco inside them is found; their
                // children go into no offset list.
                readBox(boxPath + boxName + ".", data, seek + 8, boxSize - 8);
            }

            //store specific M4A info Boxes
            if(m4aTag.getIlstBoxMap().containsKey(boxNameHex)) {
                // Only hex names the tag's map already holds as keys are stored, and a later box
                // with the same name replaces the earlier entry.
                M4ABox box = new M4ABox(seek, boxSize);
                m4aTag.getIlstBoxMap().put(boxNameHex, box);
            }
            //store stco box
            if(boxName.equals("stco"))  {
                stcoBox = new M4ABox(seek, boxSize);
            } else if(boxName.equals("meta") && !isNestedAgain) {
                // seek goes back to the start of meta so scanning goes on with its siblings.
                seek -= 4; //undo the version & flags skip
            }
        }
    }

    /**
     * Drops the pending payloads and the file snapshot but keeps the offset lists and item map.
     * Afterwards getDataByName returns null and getBytesByName returns an empty array.
     */
    public void clear() {
        mTitleBytes = null;
        mArtistBytes = null;
        mAlbumBytes = null;
        mYearBytes = null;
        mLyricsBytes = null;
        mArtworkBytes = null;
        mTrackNumBytes = null;
        mGenreBytes = null;
        mComposerBytes = null;

        m4aBoxBytes = null;
    }

    /**
     * Writes each supported key present in Metadata to the file and leaves cover-only mode. Only
     * runtime exceptions, such as a non-numeric track value, reach this catch, since update
     * handles the library's checked ones itself.
     */
    public void updateBox(HashMap<FieldKey, String> Metadata) {
        isUpdateCoverOnly = false;

        try {
            update(Metadata);
        } catch (Exception e){
            Log.e(TAG, "updateBox, e = "+e.toString());
        }
    }

    /**
     * Writes only artwork, read from the image that coverUri names; the value is opened as a local
     * file path.
     */
    public void updateBox(String coverUri) {
        isUpdateCoverOnly = true;

        try {
            HashMap<FieldKey, String> metadata = new HashMap<>();
            metadata.put(FieldKey.COVER_ART, coverUri);
            update(metadata);
        } catch (Exception e){
            Log.e(TAG, "updateBox, e = "+e.toString());
        }
    }

    /**
     * Reads the tag from the file on disk rather than from m4aBoxBytes, sets fields, then writes
     * the file back, so the in-memory snapshot no longer matches the file afterwards. Each library
     * exception is printed and dropped, and nothing is written when one occurs before the write.
     */
    private void update(HashMap<FieldKey, String> Metadata) {
        try {
            AudioFile af = AudioFileIO.read(new File(m4aDataPath));
            // The cast throws ClassCastException when the file's tag is not an Mp4Tag, and update
            // does not catch it.
            Mp4Tag mp4tag = (Mp4Tag) af.getTag();

            // In cover-only mode every text key is ignored, even when present.
            if(!isUpdateCoverOnly) {
                if(Metadata.containsKey(FieldKey.TITLE)) {
                    String value = Metadata.get(FieldKey.TITLE);
                    mp4tag.setField(Mp4FieldKey.TITLE, value);
                }
                if(Metadata.containsKey(FieldKey.ARTIST)) {
                    String value = Metadata.get(FieldKey.ARTIST);
                    mp4tag.setField(Mp4FieldKey.ARTIST, value);
                }
                if(Metadata.containsKey(FieldKey.ALBUM)) {
                    String value = Metadata.get(FieldKey.ALBUM);
                    mp4tag.setField(Mp4FieldKey.ALBUM, value);
                }
                if(Metadata.containsKey(FieldKey.YEAR)) {
                    String value = Metadata.get(FieldKey.YEAR);
                    // The year is stored in the MP4 day field.
                    mp4tag.setField(Mp4FieldKey.DAY, value);
                }
                if(Metadata.containsKey(FieldKey.LYRICS)) {
                    String value = Metadata.get(FieldKey.LYRICS);
                    mp4tag.setField(Mp4FieldKey.LYRICS, value);
                }
                if(Metadata.containsKey(FieldKey.TRACK)) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric value such as
                    // 3/12, which aborts the update before anything is written.
                    int value = Integer.valueOf(Metadata.get(FieldKey.TRACK));
                    mp4tag.setField(new Mp4TrackField(value));
                }
                if(Metadata.containsKey(FieldKey.GENRE)) {
                    String value = Metadata.get(FieldKey.GENRE);
                    // Genre is written as free text into the custom genre field.
                    mp4tag.setField(Mp4FieldKey.GENRE_CUSTOM, value);
                }
                if(Metadata.containsKey(FieldKey.COMPOSER)) {
                    String value = Metadata.get(FieldKey.COMPOSER);
                    mp4tag.setField(Mp4FieldKey.COMPOSER, value);
                }
            }

            if(Metadata.containsKey(FieldKey.COVER_ART)) {
                String value = Metadata.get(FieldKey.COVER_ART);
                RandomAccessFile imageFile = new RandomAccessFile(new File(value), "r");
                try {
                    // The whole image is read in one call into a buffer sized by the file length
                    // cast to int. The handle is closed even when creating the artwork field
                    // throws.
                    byte[] imagedata = new byte[(int) imageFile.length()];
                    imageFile.read(imagedata);
                    mp4tag.setField(mp4tag.createArtworkField(imagedata));
                } finally {
                    imageFile.close();
                }
            }

            // Saves every change at once; nothing reaches disk if an earlier step threw.
            AudioFileIO.write(af);
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (CannotWriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new copy of the whole file with the rebuilt moov in place of the original. Other
     * root boxes are copied as they are, except free boxes, which are resized; deltaMoovBoxSize is
     * the new moov length minus the old.
     */
    public byte[] loadBox() {
        byte[] newBoxBytes = new byte[0];

        int deltaMoovBoxSize = 0;
        boolean useFreeBox = false;
        boolean moovLoaded = false;
        boolean mdatAfterMoov = false;

        List<Integer> listBoxOffset = listRootBoxOffset;
        String nextBoxName = "moov";
        byte[] nextBoxBytes = loadMoovBox();

        for(int i=0; i<listBoxOffset.size(); i++) {
            int offset = listBoxOffset.get(i);
            int size = Utils.getSize(m4aBoxBytes, offset);
            String name = Utils.getName(m4aBoxBytes, offset+4);

            // Stops at a box whose size is zero or negative, or whose end overflows int, since
            // then offset + size is not past offset. A name in ilstPath, such as moov, never
            // triggers the stop.
            if(offset + size <= offset && !Arrays.asList(ilstPath).contains(name)) {break;}
            byte[] boxBytes = Arrays.copyOfRange(m4aBoxBytes, offset, offset + size);

            if(name.equalsIgnoreCase(nextBoxName)) {
                // For example, an old moov of 5000 bytes rebuilt to 5020 gives a delta of 20.
                deltaMoovBoxSize = nextBoxBytes.length - size;
                boxBytes = nextBoxBytes;
                moovLoaded = true;
            } else if(name.equalsIgnoreCase("free")) {
                // A free box after moov shrinks by the delta. With delta 20, a 100-byte free gives
                // size 80 and payload bytes 8 to 80. If moov shrank instead, size grows and
                // copyOfRange pads the payload with zero bytes, while a free box before moov sees
                // a delta of 0.
                size -= deltaMoovBoxSize;

                // When the reduced size is 8 or less, this free box is copied unchanged and does
                // not set useFreeBox.
                if(size>8) {
                    useFreeBox = moovLoaded;
                    byte[] bFree = Arrays.copyOfRange(boxBytes, 8, size);
                    boxBytes = M4ABox.loadBox("free", bFree);
                }
            } else if(name.equalsIgnoreCase("mdat") && moovLoaded) {
                mdatAfterMoov = true;
            }

            newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);

            if(DEBUG) {
                System.out.println("1.(" + i + ")root." + name + ", size: " + boxBytes.length
                        + ", total: " + newBoxBytes.length);
            }
        }

        // Chunk offsets only move when mdat follows moov and no free box absorbed the moov size change.
        if(!useFreeBox && mdatAfterMoov) {
            adjustStcoBox(newBoxBytes, deltaMoovBoxSize);
        }

        return newBoxBytes;
    }

    /**
     * Adds deltaMoovBoxSize to each 32-bit chunk offset of the stored stco box, in place in data,
     * and takes the entry count from the original snapshot. Entries are read and written at the
     * box's original offset in data, so this relies on no bytes before stco changing length.
     */
    private void adjustStcoBox(byte[] data, int deltaMoovBoxSize) {
        if(stcoBox==null) {return;}

        byte[] boxBytes = Arrays.copyOfRange(m4aBoxBytes, stcoBox.offset, stcoBox.offset+stcoBox.size);
        // The entry count follows the 8-byte header and 4 version and flags bytes, and the entries
        // start at byte 16.
        int numEntry = Utils.getSize(boxBytes, 12);

        //Double check stco size
        if((boxBytes.length-16)/4 != numEntry) { return; }

        for(int j=16; j<boxBytes.length; j=j+4) {
            byte[] offsetBytes = Arrays.copyOfRange(data, stcoBox.offset+j, stcoBox.offset+j+4);
            int offset = Utils.getSize(offsetBytes, 0);
            // For example, an entry of 4096 with delta 20 becomes 4116, written back big-endian,
            // which is ByteBuffer's default order.
            byte[] newOffset = ByteBuffer.allocate(4).putInt(offset + deltaMoovBoxSize).array();
            data[stcoBox.offset+j] = newOffset[0];
            data[stcoBox.offset+j+1] = newOffset[1];
            data[stcoBox.offset+j+2] = newOffset[2];
            data[stcoBox.offset+j+3] = newOffset[3];
        }
    }

    /**
     * Copies moov's children from the snapshot in order, swaps in the rebuilt udta, and wraps them
     * as a new moov. Only an existing udta is replaced, so if moov has none the rebuilt one is
     * dropped.
     */
    private byte[] loadMoovBox() {
        byte[] newBoxBytes = new byte[0];

        List<Integer> listBoxOffset = listMoovBoxOffset;
        String nextBoxName = "udta";
        byte[] nextBoxBytes = loadUdtaBox();

        for(int i=0; i<listBoxOffset.size(); i++) {
            int offset = listBoxOffset.get(i);
            int size = Utils.getSize(m4aBoxBytes, offset);
            String name = Utils.getName(m4aBoxBytes, offset+4);

            byte[] boxBytes = Arrays.copyOfRange(m4aBoxBytes, offset, offset + size);

            if(name.equalsIgnoreCase(nextBoxName)) {
                boxBytes = nextBoxBytes;
            }

            newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);

            if(DEBUG) {
                System.out.println("2.(" + i + ")root.moov." + name + ", size: " + boxBytes.length
                        + ", total: " + newBoxBytes.length);
            }
        }

        return M4ABox.loadBox("moov", newBoxBytes);
    }

    /**
     * Works like loadMoovBox one level down: meta is replaced by the result of loadMetaBytes, and
     * the children are wrapped as udta.
     */
    private byte[] loadUdtaBox() {
        byte[] newBoxBytes = new byte[0];

        List<Integer> listBoxOffset = listUdtaBoxOffset;
        String nextBoxName = "meta";
        byte[] nextBoxBytes = loadMetaBytes();

        for(int i=0; i<listBoxOffset.size(); i++) {
            int offset = listBoxOffset.get(i);
            int size = Utils.getSize(m4aBoxBytes, offset);
            String name = Utils.getName(m4aBoxBytes, offset+4);

            byte[] boxBytes = Arrays.copyOfRange(m4aBoxBytes, offset, offset + size);
            if(name.equalsIgnoreCase(nextBoxName)) {
                boxBytes = nextBoxBytes;
            }

            newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);

            if(DEBUG) {
                System.out.println("3.(" + i + ")root.moov.udta." + name + ", size: " + boxBytes.length
                        + ", total: " + newBoxBytes.length);
            }
        }

        return M4ABox.loadBox("udta", newBoxBytes);
    }

    /**
     * Rebuilds meta with ilst replaced. A free box after ilst is resized by the ilst size change,
     * just as loadBox does for moov, which keeps the total length of meta steady when the free box
     * has room.
     */
    private byte[] loadMetaBytes() {
        byte[] newBoxBytes = new byte[0];

        int deltaIlstBoxSize = 0;

        List<Integer> listBoxOffset = listMetaBoxOffset;
        String nextBoxName = "ilst";
        byte[] nextBoxBytes = loadIlstBox();

        for(int i=0; i<listBoxOffset.size(); i++) {
            int offset = listBoxOffset.get(i);
            int size = Utils.getSize(m4aBoxBytes, offset);
            String name = Utils.getName(m4aBoxBytes, offset+4);

            byte[] boxBytes = Arrays.copyOfRange(m4aBoxBytes, offset, offset + size);
            if(name.equalsIgnoreCase(nextBoxName)) {
                deltaIlstBoxSize = nextBoxBytes.length-size;
                boxBytes = nextBoxBytes;
            } else if(name.equalsIgnoreCase("free")) {
                // A free box placed before ilst sees a delta of 0 and keeps its size.
                size -= deltaIlstBoxSize;

                if(size>8) {
                    byte[] bFree = Arrays.copyOfRange(boxBytes, 8, size);
                    boxBytes = M4ABox.loadBox("free", bFree);
                }
            }

            newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);

            if(DEBUG) {
                System.out.println("4.(" + i + ")root.moov.udta.meta." + name + ", size: " + boxBytes.length
                        + ", total: " + newBoxBytes.length);
            }
        }

        // The header is built here because meta carries 4 extra version and flags bytes; 500 bytes
        // of children give a size field of 512.
        byte[] bSize = ByteBuffer.allocate(4).putInt(newBoxBytes.length + 12).array();
        byte[] bname = "meta".getBytes(Charset.forName("UTF-8"));
        byte[] bNull = new byte[4]; //version & flag

        byte[] bHeader = Utils.combineBytes(Utils.combineBytes(bSize,bname), bNull);

        newBoxBytes = Utils.combineBytes(bHeader, newBoxBytes);

        if(DEBUG) {
            System.out.println("          root.moov.udta.meta.ilst size: " + Utils.getSize(bSize, 0) +
                    ", header:(" + bHeader.length + ")");
            Utils.getDataBytes(Arrays.copyOfRange(newBoxBytes, 0, 100));
        }

        return newBoxBytes;
    }

    /**
     * Rebuilds ilst from its items in file order. It replaces an item's payload when a pending
     * field differs, appends items the scan did not store, and wraps all of them as ilst.
     */
    private byte[] loadIlstBox() {
        byte[] newBoxBytes = new byte[0];

        List<Integer> listBoxOffset = listIlstBoxOffset;
        for(int i=0; i<listBoxOffset.size(); i++) {
            int offset = listBoxOffset.get(i);
            int size = Utils.getSize(m4aBoxBytes, offset);
            byte[] nameBytes = Arrays.copyOfRange(m4aBoxBytes, offset+4, offset+8);
            String name = new String(nameBytes);
            String boxNameHex = Utils.bytesToHex(nameBytes);

            // Each item holds a nested data box: bytes 16 to 19 of the item are passed to
            // loadMetaBox as flags, and the payload runs from byte 24 to the end of the item.
            byte[] vflags = Arrays.copyOfRange(m4aBoxBytes, offset+16, offset+20);

            //Splitting data bytes
            byte[] boxBytes = Arrays.copyOfRange(m4aBoxBytes, offset, offset + size);

            // Items whose hex name is not a key of the map are copied unchanged.
            if(m4aTag.getIlstBoxMap().containsKey(boxNameHex)) {
                byte[] dataBytes = Arrays.copyOfRange(m4aBoxBytes, offset + 24, offset + size);

                // In cover-only mode the artwork entry is the only one considered; all other items
                // are copied as they are.
                if(isUpdateCoverOnly) {
                    if (boxNameHex.equals("636F7672")) {
                        // The item is rebuilt only when new artwork is set and differs from the
                        // stored payload, so identical data leaves its bytes untouched.
                        if ((mArtworkBytes!=null) && (!Arrays.equals(dataBytes, mArtworkBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mArtworkBytes, vflags);
                        }
                    }
                } else {
                    if (boxNameHex.equals("A96E616D")) {
                        if ((mTitleBytes != null) && (!Arrays.equals(mTitleBytes, dataBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mTitleBytes, vflags);
                        }
                    } else if (boxNameHex.equals("A9415254")) {
                        if ((mArtistBytes != null) && (!Arrays.equals(mArtistBytes, dataBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mArtistBytes, vflags);
                        }
                    } else if (boxNameHex.equals("A9616C62")) {
                        if ((mAlbumBytes != null) && (!Arrays.equals(mAlbumBytes, dataBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mAlbumBytes, vflags);
                        }
                    } else if (boxNameHex.equals("A9646179")) {
                        if ((mYearBytes != null) && (!Arrays.equals(mYearBytes, dataBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mYearBytes, vflags);
                        }
                    } else if (boxNameHex.equals("A96C7972")) {
                        if ((mLyricsBytes != null) && (!Arrays.equals(mLyricsBytes, dataBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mLyricsBytes, vflags);
                        }
                    } else if (boxNameHex.equals("636F7672")) {
                        if ((mArtworkBytes != null) && (!Arrays.equals(dataBytes, mArtworkBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mArtworkBytes, vflags);
                        }
                    } else if (boxNameHex.equals("74726B6E")) {
                        if (mTrackNumBytes != null) {
                            // For this item only the first 4 payload bytes are compared and
                            // replaced. Bytes 4 to 7 are kept, so the new payload is the pending
                            // track bytes followed by the original second half.
                            if (!Arrays.equals(mTrackNumBytes, Arrays.copyOfRange(dataBytes, 0, 4))) {
                                byte[] bTotalTrackNum = Arrays.copyOfRange(dataBytes, 4, 8);
                                byte[] dBytes = Utils.combineBytes(mTrackNumBytes, bTotalTrackNum);
                                boxBytes = M4ABox.loadMetaBox(boxBytes, dBytes, vflags);
                            }
                        }
                    } else if(boxNameHex.equals("A967656E")) {
                        if ((mGenreBytes != null) && (!Arrays.equals(dataBytes, mGenreBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mGenreBytes, vflags);
                        }
                    } else if(boxNameHex.equals("A9777274")) {
                        if ((mComposerBytes != null) && (!Arrays.equals(dataBytes, mComposerBytes))) {
                            boxBytes = M4ABox.loadMetaBox(boxBytes, mComposerBytes, vflags);
                        }
                    }
                }

                if (DEBUG && (!boxNameHex.equals("636F7672"))) {
                    System.out.println("5.(" + i + ")root.moov.udta.meta." + name + ", size: " + boxBytes.length
                            + ", total: " + newBoxBytes.length + ", data:" + new String(dataBytes));
                }
            }

            newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);
        }

        //Add new fields
        if(!isUpdateCoverOnly) {
            if ((m4aTag.getIlstBoxMap().get("A96C7972")) == null) {
                if ((mLyricsBytes != null)) {
                    // The text entries get flags 00 00 00 01, a big-endian 4-byte int.
                    byte[] vflags = ByteBuffer.allocate(4).putInt(1).array();
                    byte[] boxBytes = M4ABox.loadMetaBox("A96C7972", mLyricsBytes, vflags);
                    newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);
                }
            }

            if ((m4aTag.getIlstBoxMap().get("A967656E")) == null) {
                if ((mGenreBytes != null)) {
                    byte[] vflags = ByteBuffer.allocate(4).putInt(1).array();
                    byte[] boxBytes = M4ABox.loadMetaBox("A967656E", mGenreBytes, vflags);
                    newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);
                }
            }

            if ((m4aTag.getIlstBoxMap().get("A9777274")) == null) {
                if ((mComposerBytes != null)) {
                    byte[] vflags = ByteBuffer.allocate(4).putInt(1).array();
                    byte[] boxBytes = M4ABox.loadMetaBox("A9777274", mComposerBytes, vflags);
                    newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);
                }
            }
        }

        // The artwork entry is added in both modes, with a flags value of 13.
        if ((m4aTag.getIlstBoxMap().get("636F7672")) == null) {
            if((mArtworkBytes!=null)) {
                byte[] vflags = ByteBuffer.allocate(4).putInt(13).array();
                byte[] boxBytes = M4ABox.loadMetaBox("636F7672", mArtworkBytes, vflags);
                newBoxBytes = Utils.combineBytes(newBoxBytes, boxBytes);
            }
        }

        return M4ABox.loadBox("ilst", newBoxBytes);
    }

    /**
     * Returns a stored item's payload as text, or null when the item is absent or after clear().
     * For the two hex names checked first, the result is the 32-bit value that Utils.getSize reads
     * at payload start, as decimal text; other payloads are decoded with the platform's default
     * charset.
     */
    public String getDataByName(String hexName) {
        String data = null;

        M4ABox box = m4aTag.getIlstBoxMap().get(hexName);
        if(box!=null && m4aBoxBytes!=null) {
            if(hexName.equals("74726B6E")) { //IF track number
                byte[] dataBytes = Arrays.copyOfRange(m4aBoxBytes,
                        box.offset+24,
                        box.offset+box.size-4);
                data = "" + Utils.getSize(m4aBoxBytes, box.offset+24);
            } else if(hexName.equals("6469736B")) { //IF disk number
                byte[] dataBytes = Arrays.copyOfRange(m4aBoxBytes,
                        box.offset+24,
                        box.offset+box.size-4);
                data = "" + Utils.getSize(m4aBoxBytes, box.offset+24);
            } else {
                byte[] dataBytes = Arrays.copyOfRange(m4aBoxBytes,
                        box.offset+24,
                        box.offset+box.size);

                data = new String(dataBytes);
            }
        }

        return data;
    }

    /**
     * Returns a fresh copy of the raw payload, from byte 24 to the end of the item.
     */
    public byte[] getBytesByName(String hexName) {
        byte[] dataBytes = new byte[0];
        M4ABox box = m4aTag.getIlstBoxMap().get(hexName);

        // Returns an empty array when the item is absent or after clear().
        if (box != null && m4aBoxBytes != null) {
            dataBytes = Arrays.copyOfRange(m4aBoxBytes,
                    box.offset+24,
                    box.offset+box.size);
        }

        return dataBytes;
    }
}
