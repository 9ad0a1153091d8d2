/*
 * Non-clickable section header row whose title comes from its own section text instead of the
 * inherited title field.
 */
package com.teltario.music.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.music.R;

public class SectionListElement extends ContentListElement {

    private String mSection;
    
    public void setText(String text) {
        mSection = text;
    }
    
    @Override
    public String getTitle() {
        return mSection;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.drawer_list_section;
    }
    
    @Override
    public boolean isClickable() {
        return false;
    }
    
    /**
     * Uses only the section text and the selection state. Selection shows the highline; INVISIBLE
     * rather than GONE keeps the highline's space, so the row does not shift when the selection
     * changes.
     */
    @Override
    public View getViewForListElement(LayoutInflater layoutInflater, Context context, View view) {
        View v = layoutInflater.inflate(this.getLayoutId(), null);
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        textView.setText(mSection);
        
        View highline = v.findViewById(R.id.drawer_selection_highline);
        if (mIsSelected) {
            highline.setVisibility(View.VISIBLE);
        } else {
            highline.setVisibility(View.INVISIBLE);
        }
        
        return v;
    }

}
