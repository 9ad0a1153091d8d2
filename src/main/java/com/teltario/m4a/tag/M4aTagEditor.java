/*
 * Reads an M4A file into memory, walks its atom tree once in the constructor to record where atoms
 * sit, and writes tag fields back through jaudiotagger. The constructor loads the bytes and checks
 * the type signature at bytes 4 to 10. Only then does it call parseAtoms, which recurses through
 * container and track atoms and fills the offset lists, the AtomTable entries and the stco atom.
 * readValue slices metadata payloads out of the cached bytes at those recorded positions.
 * writeTags ignores that cache: it reopens the file by path, sets fields on its Mp4Tag and saves,
 * so readValue keeps returning the values read at construction.
 */
package com.teltario.m4a.tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.teltario.ideditor.tag.RawTagFields;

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

public final class M4aTagEditor
{

	private String TAG;
	private boolean DEBUG;
	/**
	 * Atoms whose children are recorded in the per-level offset lists.
	 */
	String[] containerAtoms;
	/**
	 * Atoms parseAtoms descends into without recording their children's offsets; this is how the
	 * stco atom beneath them is reached.
	 */
	String[] trackAtoms;
	private byte[] ftypBytes;

	private byte[] fileData;
	private String filePath;
	
	private AtomTable atomIndex;
	/**
	 * Start offsets of the atoms at each nesting depth, in file order, filled only by parseAtoms.
	 */
	private List<Integer> topLevelOffsets;
	private List<Integer> moovOffsets;
	private List<Integer> udtaOffsets;
	private List<Integer> metaOffsets;
	private List<Integer> ilstOffsets;


    /**
     * The last stco atom met during the walk, or null if none was found.
     */
    private Atom stcoAtom;
    String[] topLevelAtoms;
	private byte[] moovBytes;
	private byte[] udtaBytes;
	private byte[] metaBytes;
	private byte[] ilstBytes;
	private byte[] trakBytes;
	private byte[] mdiaBytes;
	private byte[] minfBytes;
	private byte[] stblBytes;
	/**
	 * writeTags sets this to false before testing it, so the text and number fields are always
	 * applied.
	 */
	private boolean skipFields;
	private boolean verified;
	
	

  public M4aTagEditor(String path)
  {
    //初始化
	this.TAG = "M4A";
    this.DEBUG = false;
    this.containerAtoms = new String[] { "moov", "udta", "meta", "ilst" };
    this.trackAtoms = new String[] { "trak", "mdia", "minf", "stbl" };
    this.ftypBytes = null;
    this.moovBytes = null;
    this.udtaBytes = null;
    this.metaBytes = null;
    this.ilstBytes = null;
    this.trakBytes = null;
    this.mdiaBytes = null;
    this.minfBytes = null;
    this.stblBytes = null;
    this.skipFields = false;
    this.verified = false;

    this.topLevelAtoms = new String[] { "ftyp", "moov", "free", "mdat" };

    //读取文件
    try
    {
		// This runs before the lists below are created, so an exception here leaves atomIndex and
		// the lists null.
		this.fileData = M4aUtils.readFileBytes(path);
		this.filePath = path;
		this.atomIndex = new AtomTable();
		this.topLevelOffsets = new ArrayList<Integer>();
		this.moovOffsets = new ArrayList<Integer>();
		this.udtaOffsets = new ArrayList<Integer>();
		this.metaOffsets = new ArrayList<Integer>();
		this.ilstOffsets = new ArrayList<Integer>();
	    if(this.fileData != null){
	    	//验证文件
	        String ftypstr = new String(Arrays.copyOfRange(fileData, 4, 11));
	        // Bytes 4 to 10 hold the first atom's type and the first three characters of its
	        // brand; any other file is left unparsed, with every AtomTable entry null.
	        if (ftypstr.equals("ftypM4A") || ftypstr.equals("ftypmp4"))
	        {
	          parseAtoms("", this.fileData, 0, this.fileData.length);
	        }
	    }
    }
    catch (Exception ex)
    {
      System.out.println(TAG + ": M4AReader, e = " + ex.toString());
    }
  }
  
  
  /**
   * Walks the atoms laid end to end in arrData from offset for length bytes, recording each one
   * and recursing into container and track atoms with the level extended by the name and a dot. A
   * zero size, a size below 8 or a size that runs past the array ends the scan of that level
   * without an exception.
   */
  private void parseAtoms(String level, byte[] arrData, int offset, int length)
  {
    int idx = offset;
    while (true)
    {
      if (idx >= offset + length)
        return;
      // Eight bytes are needed for the size and type fields before either is read.
      if (idx < 0 || idx > arrData.length - 8)
        return;
      int size = M4aUtils.readBigEndianInt(arrData, idx);
      if (size == 0)
        return;
      // A size below 8 cannot cover the header, and a size past the array end cannot be sliced.
      if (size < 8 || size > arrData.length - idx)
        return;

      byte[] nameBytes = Arrays.copyOfRange(arrData, idx + 4, idx + 8);
      String name = new String(nameBytes);
      String key = M4aUtils.toHex(nameBytes);
      // The level is the dot-joined path of parent names, so only atoms at these five depths land
      // in an offset list.
      if (level.equals(""))
        this.topLevelOffsets.add(Integer.valueOf(idx));
      else if (level.equals("moov."))
        this.moovOffsets.add(Integer.valueOf(idx));
      else if (level.equals("moov.udta."))
        this.udtaOffsets.add(Integer.valueOf(idx));
      else if (level.equals("moov.udta.meta."))
        this.metaOffsets.add(Integer.valueOf(idx));
      else if (level.equals("moov.udta.meta.ilst."))
        this.ilstOffsets.add(Integer.valueOf(idx));

      if (this.DEBUG)
        System.out.println("  <" + level + name + ">" + " size:" + size + ", offset:" + idx);

      // Wrapping the level in dots tests whole names: for name udta at level "moov.udta.",
      // ".moov.udta." contains ".udta.", so the recursion is skipped.
      boolean nestedInSelf = ("." + level).contains("." + name + ".");
      if (nestedInSelf)
      {
        // a container never holds an atom of its own type
      }
      else if (Arrays.asList(this.containerAtoms).contains(name))
      {
        int subIdx = idx;
        // meta carries a 4-byte version and flags field after its header, so its children start 12
        // bytes in.
        if (name.equals("meta"))
          subIdx += 4;
        // For meta at offset 200 with size 100, the children are scanned from 212 for 88 bytes, up
        // to 299.
        parseAtoms(level + name + ".", arrData, subIdx + 8, size - 12);
      }
      else if (Arrays.asList(this.trackAtoms).contains(name))
      {
        // Track atoms have no extra field, so their children start right after the 8-byte header.
        parseAtoms(level + name + ".", arrData, idx + 8, size - 8);
      }

      // This check runs for every atom at any depth, so a later atom of the same type replaces the
      // earlier entry.
      if (this.atomIndex.getAtoms().containsKey(key))
      {
        Atom atom = new Atom(idx, size);
        this.atomIndex.getAtoms().put(key, atom);
      }

      if (name.equals("stco"))
      {
        this.stcoAtom = new Atom(idx, size);
      }

      // Siblings sit back to back: a 24-byte atom at 100 puts the next one at 124.
      idx += size;
    }
  }
  

  //讀取的函數，請記得傳進key變數，格式為字串型別
  public final byte[] readValue(String key)
  {
    // The key must be one of the uppercase hex keys in AtomTable. The first 24 bytes of the
    // recorded atom are dropped, so an atom at 500 of size 40 yields bytes 524 to 539; an
    // unrecorded key or an atom under 24 bytes yields an empty array.
    byte[] rtn = new byte[0];
    Atom metaAtom = (Atom)this.atomIndex.getAtoms().get(key);
    if (metaAtom != null && metaAtom.size >= 24)
      rtn = Arrays.copyOfRange(this.fileData, metaAtom.offset + 24, metaAtom.offset + metaAtom.size);
    return rtn;
  }
  
  //寫入的函數，請傳進一個Map，裡面有標籤值就寫
  public final void writeTags(HashMap<FieldKey, Object> fields)
  {
    // Each map value must have the type its cast expects: byte arrays for most keys, a String for
    // YEAR and a numeric String for TRACK. A wrong type throws, the catch below handles it, and
    // nothing is saved.
    this.skipFields = false;
    try
    {
      AudioFile m4a = AudioFileIO.read(new File(this.filePath));
      Mp4Tag hm4a = (Mp4Tag)m4a.getTag();
      byte[] val;
      if (!this.skipFields)
      {
        if (fields.containsKey(FieldKey.TITLE))
        {
          val = (byte[])fields.get(FieldKey.TITLE);
          RawTagFields.setRawField(hm4a, Mp4FieldKey.TITLE, val);
        }
        if (fields.containsKey(FieldKey.ARTIST))
        {
          val = (byte[])fields.get(FieldKey.ARTIST);
          RawTagFields.setRawField(hm4a, Mp4FieldKey.ARTIST, val);
        }
        if (fields.containsKey(FieldKey.ALBUM))
        {
          val = (byte[])fields.get(FieldKey.ALBUM);
          RawTagFields.setRawField(hm4a, Mp4FieldKey.ALBUM, val);
        }
        if (fields.containsKey(FieldKey.ALBUM_ARTIST))
        {
          val = (byte[])fields.get(FieldKey.ALBUM_ARTIST);
          RawTagFields.setRawField(hm4a, Mp4FieldKey.ALBUM_ARTIST, val);
        }
        if (fields.containsKey(FieldKey.YEAR))
        {
          String val2 = (String)fields.get(FieldKey.YEAR);
          hm4a.setField(Mp4FieldKey.DAY, val2);
        }
        if (fields.containsKey(FieldKey.LYRICS))
        {
          val = (byte[])fields.get(FieldKey.LYRICS);
          RawTagFields.setRawField(hm4a, Mp4FieldKey.LYRICS, val);
        }
        if (fields.containsKey(FieldKey.TRACK))
        {
  		    // For example "07" parses to 7.
  		    int value = Integer.valueOf((String)fields.get(FieldKey.TRACK)).intValue();
  		    hm4a.setField(new Mp4TrackField(value));
        }
        if (fields.containsKey(FieldKey.GENRE))
        {
          val = (byte[])fields.get(FieldKey.GENRE);
          // Genre goes to the free-text genre field.
          RawTagFields.setRawField(hm4a, Mp4FieldKey.GENRE_CUSTOM, val);
        }
        if (fields.containsKey(FieldKey.COMPOSER))
        {
          val = (byte[])fields.get(FieldKey.COMPOSER);
          RawTagFields.setRawField(hm4a, Mp4FieldKey.COMPOSER, val);
        }
      }
      // Cover art sits outside the skipFields check, so it is applied whatever that flag holds.
      if (fields.containsKey(FieldKey.COVER_ART))
      {
        val = (byte[])fields.get(FieldKey.COVER_ART);
        hm4a.setField(hm4a.createArtworkField(val));
      }
      // The save comes after every requested field is set, so a failure before this point leaves
      // the file unwritten.
      AudioFileIO.write(m4a);
    }
    catch (CannotReadException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (TagException e)
    {
      e.printStackTrace();
    }
    catch (ReadOnlyFileException e)
    {
      e.printStackTrace();
    }
    catch (InvalidAudioFrameException e)
    {
      e.printStackTrace();
    }
    catch (CannotWriteException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      // Failures are only printed; the caller gets no sign that the save did not happen.
      e.printStackTrace();
    }
  }
  
  
  
}
