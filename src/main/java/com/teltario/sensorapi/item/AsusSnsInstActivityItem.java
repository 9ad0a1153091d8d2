/*
 * A serializable item holding an instant-activity code. Here NONE is 0 and the activities are 1 to
 * 4, unlike the tapping and ear-touch items, where NONE is the highest code. Any int is stored
 * unchecked.
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsInstActivityItem extends AsusSnsItem implements Serializable{
	int mType = NONE;
	public static final int NONE = 0;
	public static final int JUMPING = 1;
	public static final int RUNNING = 2;
	public static final int SEDENTARY = 3;
	public static final int WALKING = 4;

    public AsusSnsInstActivityItem(int type){
    	mType = type;
    }
    @Override
    public String getContextType() {
        return "AsusSnsInstActivityItem"; 
    }
    
    public int getType(){
    	return mType;
    }
    
    public void setType(int type){
    	mType = type;
    }
}
