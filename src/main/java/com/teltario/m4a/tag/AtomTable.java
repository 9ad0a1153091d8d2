/*
 * Lists the metadata atom types the parser looks for, each mapped to null until M4aTagEditor's
 * parsing stores the atom it found.
 */
package com.teltario.m4a.tag;

import java.util.HashMap;

public final class AtomTable
{
  // metadata atoms of interest, keyed by the hex form of their type name
  private HashMap<String, Atom> atoms;

  public AtomTable()
  {
    this.atoms = new HashMap<String, Atom>();
    this.atoms.put("A96E616D", null);
    this.atoms.put("A9616C62", null);
    this.atoms.put("A9415254", null);
    this.atoms.put("61415254", null);
    this.atoms.put("A9646179", null);
    this.atoms.put("A9777274", null);
    this.atoms.put("636F7672", null);
    this.atoms.put("A96C7972", null);
    this.atoms.put("6469736B", null);
    this.atoms.put("74726B6E", null);
    this.atoms.put("A967656E", null);
  }

  /**
   * Returns the live map, so a caller that puts into it changes this table.
   */
  public final HashMap<String, Atom> getAtoms()
  {
    return this.atoms;
  }
}
