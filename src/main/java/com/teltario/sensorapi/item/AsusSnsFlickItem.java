/*
 * A serializable item holding one flick code from 1 to 7. NO_FLICK is 4, in the middle of the
 * range rather than at zero, so a "no flick" test must compare against the constant. The
 * constructor and the setter accept any int unchecked.
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsFlickItem extends AsusSnsItem implements Serializable {
    int mFlickType = NO_FLICK;
    public static final int DOWN_FLICK = 1;
    public static final int LEFT_FLICK = 2;
    public static final int LEFT_FLICK_TWICE = 3;
    public static final int NO_FLICK = 4;
    public static final int RIGHT_FLICK = 5;
    public static final int RIGHT_FLICK_TWICE = 6;
    public static final int UP_FLICK = 7;

    public AsusSnsFlickItem(int type){
    	mFlickType = type;
    }
    @Override
    public String getContextType() {
        return "AsusSnsFlickItem"; 
    }
    
    public int getFlickType(){
    	return mFlickType;
    }
    
    public void setFlickType(int type){
    	mFlickType = type;
    }
}
