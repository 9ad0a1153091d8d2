/*
 * A serializable item pairing two independent codes, a face code and an orientation code, under
 * the context type "TerminalContext". The two constant sets reuse the same numbers, so a value
 * alone does not tell which set it belongs to. The no-argument constructor leaves both fields at
 * 0, which matches no constant.
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsTerminalItem extends AsusSnsItem implements Serializable {
    int mFace;
    int mOrientation;
    
    public static final int	FACE_DOWN	 = 1;
    public static final int FACE_UNKNOWN = 2;
    public static final int FACE_UP		 = 3;
    /**
     * The orientation codes run from 1 to 5 and overlap the face codes; for example, 1 means both
     * FACE_DOWN and LANDSCAPE_DOWN.
     */
    public static final int LANDSCAPE_DOWN   = 1;
    public static final int LANDSCAPE_UP     = 2;
    public static final int ORIENTATION_UNKNOWN  = 3;
    public static final int PORTRAIT_DOWN    = 4;
    public static final int PORTRAIT_UP      = 5;
    
    public AsusSnsTerminalItem(){

    }
    
    public AsusSnsTerminalItem(int face, int orientation){
        mFace = face;
        mOrientation = orientation;
    }
    
    @Override
    public String getContextType() {
        return "TerminalContext"; 
    }
    
    public int getFace() {
        return mFace;
    }
    
    public int getOrientation() {
        return mOrientation;
    }
    
    public void setFace(int face) {
        mFace = face;
    }
    
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
    
}
