/*
 * Holds the byte offset and total size of one parsed atom.
 */
package com.teltario.m4a.tag;

public final class Atom
{
  public int offset;
  public int size;

  public Atom(int offset, int size) {
    this.offset = offset;
    this.size = size;
  }
}
