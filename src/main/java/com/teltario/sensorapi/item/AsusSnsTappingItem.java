/*
 * A serializable item holding a tap code: SINGLE_TAP 1, DOUBLE_TAP 2 or NONE 3. The no-argument
 * constructor leaves NONE. The getter is getTapping and the setter setTaping, and the context type
 * is "TapingContext".
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsTappingItem extends AsusSnsItem implements Serializable {
    int mTappingType = NONE;
    
    public static final int SINGLE_TAP	 = 1;
    public static final int DOUBLE_TAP	 = 2;
    public static final int NONE		 = 3;
    public AsusSnsTappingItem(){

    }
    
    public AsusSnsTappingItem(int type){
    	mTappingType = type;
    }
    
    @Override
    public String getContextType() {
        return "TapingContext"; 
    }
    
    public int getTapping() {
    	return mTappingType;
    }
    
    public void setTaping(int type) {
    	mTappingType = type;
    }
}
