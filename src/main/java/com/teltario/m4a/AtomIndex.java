/*
 * Lists the metadata atoms whose location M4aReader records. Each key is eight uppercase hex
 * digits for a four-byte atom name, the same form that M4aUtils.toHex produces. A value stays null
 * until a parse finds that atom.
 */
package com.teltario.m4a;

import java.util.HashMap;

public final class AtomIndex
{
    private HashMap<String, AtomInfo> atomMap = new HashMap<String, AtomInfo>();

    public AtomIndex() {
        atomMap.put("A96E616D", null);
        atomMap.put("A9616C62", null);
        atomMap.put("A9415254", null);
        atomMap.put("61415254", null);
        atomMap.put("A9646179", null);
        atomMap.put("A9777274", null);
        atomMap.put("636F7672", null);
        atomMap.put("A96C7972", null);
        atomMap.put("6469736B", null);
        atomMap.put("74726B6E", null);
        atomMap.put("A967656E", null);
    }

    /**
     * The live map is returned, so M4aReader's puts go straight into this index.
     */
    public final HashMap<String, AtomInfo> getAtomMap() {
        return atomMap;
    }
}
