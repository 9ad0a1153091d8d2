/*
 * Base contract for drawer rows: each row supplies a layout id, builds its own view and reports
 * whether it responds to clicks. Rows are Parcelable and describe no file descriptors.
 */
package com.teltario.music.drawer;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ListElement implements Parcelable {

    public abstract View getViewForListElement(LayoutInflater layoutInflater, 
            Context context, View view);
    
    public abstract int getLayoutId();
    
    public abstract boolean isClickable();
    
    @Override
    public int describeContents() {
        return 0;
    }
}
