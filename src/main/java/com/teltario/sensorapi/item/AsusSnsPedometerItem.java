/*
 * A serializable item holding a step count. The no-argument constructor leaves the count at -1,
 * which separates "not yet set" from a real count of zero.
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsPedometerItem extends AsusSnsItem implements Serializable {
	int mSteps = -1;

    public AsusSnsPedometerItem(){

    }
    
    public AsusSnsPedometerItem(int steps){
    	mSteps = steps;
    }
    
    @Override
    public String getContextType() {
        return "PedometerContext"; 
    }
    
    public int getSteps() {
    	return mSteps;
    }
    
    public void setSteps(int steps) {
    	mSteps = steps;
    }
}
