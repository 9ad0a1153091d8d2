/*
 * A serializable item holding one ear-touch code: EAR_TOUCH 1, EAR_TOUCH_BACK 2 or NONE 3. It
 * reports "EarTouchContext" as its context type, and its constructor stores any int without
 * checking it.
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsEarTouchItem extends AsusSnsItem implements Serializable {
    int mEarTouchType = NONE;
    public static final int EAR_TOUCH = 1;
    public static final int EAR_TOUCH_BACK = 2;
    public static final int NONE = 3;

    public AsusSnsEarTouchItem(int type){
        mEarTouchType = type;
    }
    @Override
    public String getContextType() {
        return "EarTouchContext"; 
    }
    
    public int getType(){
        return mEarTouchType;
    }
    
    public void setType(int type){
        mEarTouchType = type;
    }
}
