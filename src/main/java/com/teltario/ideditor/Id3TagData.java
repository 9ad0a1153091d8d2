/*
 * Holds one track's tag fields as raw byte arrays with plain getters and setters. Every field
 * starts as an empty array except albumartist, which stays null until setAlbumArtist is called.
 */
package com.teltario.ideditor;

public final class Id3TagData
{
  private byte[] album;
  private byte[] albumartist;
  private byte[] artist;
  private byte[] composer;
  private byte[] disc;
  private byte[] genre;
  private byte[] lyrics;
  private byte[] title = new byte[0];
  private byte[] track;
  private byte[] year = new byte[0];
  
  public Id3TagData()
  {
    this.album = new byte[0];
    this.artist = new byte[0];
    this.lyrics = new byte[0];
    this.disc = new byte[0];
    this.track = new byte[0];
    this.composer = new byte[0];
    this.genre = new byte[0];
  }
  
  /**
   * The getters return the stored array itself, not a copy, so changing its bytes changes this
   * object's value.
   */
  public final byte[] getAlbum()
  {
    return this.album;
  }
  
  /**
   * Returns null when setAlbumArtist was never called. Arrays.equals against that null is false
   * for any non-null array.
   */
  public final byte[] getAlbumArtist()
  {
    return this.albumartist;
  }
  
  public final byte[] getArtist()
  {
    return this.artist;
  }
  
  public final byte[] getComposer()
  {
    return this.composer;
  }
  
  public final byte[] getDisc()
  {
    return this.disc;
  }
  
  public final byte[] getGenre()
  {
    return this.genre;
  }
  
  public final byte[] getLyrics()
  {
    return this.lyrics;
  }
  
  public final byte[] getTitle()
  {
    return this.title;
  }
  
  public final byte[] getTrack()
  {
    return this.track;
  }
  
  public final byte[] getYear()
  {
    return this.year;
  }
  
  /**
   * The setters keep the caller's array by reference and accept null, which the matching getter
   * then returns as is.
   */
  public final void setAlbum(byte[] album)
  {
    this.album = album;
  }
  
  public final void setAlbumArtist(byte[] albumartist)
  {
    this.albumartist = albumartist;
  }
  
  public final void setArtist(byte[] artist)
  {
    this.artist = artist;
  }
  
  public final void setComposer(byte[] composer)
  {
    this.composer = composer;
  }
  
  public final void setDisc(byte[] disc)
  {
    this.disc = disc;
  }
  
  public final void setGenre(byte[] genre)
  {
    this.genre = genre;
  }
  
  public final void setLyrics(byte[] lyrics)
  {
    this.lyrics = lyrics;
  }
  
  public final void setTitle(byte[] title)
  {
    this.title = title;
  }
  
  public final void setTrack(byte[] track)
  {
    this.track = track;
  }
  
  public final void setYear(byte[] year)
  {
    this.year = year;
  }
}
