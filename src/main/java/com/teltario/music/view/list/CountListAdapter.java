/*
 * A list adapter whose rows show each string followed by one shared count in parentheses, themed
 * like TextListAdapter's rows. setCount changes the number for every row and triggers a redraw.
 */
package com.teltario.music.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;

import java.util.List;

public final class CountListAdapter
  extends TextListAdapter
{
  private int count = 0;
  
  /**
   * textViewResourceId is ignored in favor of simple_list_item_2, and setting highlightEnabled to
   * true keeps the inherited drop-down icon hidden.
   */
  public CountListAdapter(Context context, int textViewResourceId, List<String> mData)
  {
    super(context, android.R.layout.simple_list_item_2, mData);
    highlightEnabled = true;
  }
  
  public final void setCount(int count)
  {
    this.count = count;
    notifyDataSetChanged();
  }
  
  @Override  
  public final View getView(int position, View convertView, ViewGroup parent) 
  {     
    LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    ViewHolder holder;
    String item;     
    
    // Recycled rows reuse the ViewHolder kept in their tag; new rows inflate the sub-item layout
    // and store a holder there.
    if (convertView == null) 
    {   
      convertView = vi.inflate(R.layout.custom_asus_action_list_sub_item, null);  
      holder = new ViewHolder(this);  
      holder.label = (TextView)convertView.findViewById(R.id.menu_title);
      
      convertView.setTag(holder);  
    } 
    else 
    {   
      holder = (ViewHolder) convertView.getTag();  
    } 
    
    item = items.get(position);
    
    // The count starts at 0, so "(0)" shows until setCount is called, and a negative count drops
    // the suffix; for example, "Rock" with 12 becomes "Rock (12)".
    if (count >= 0)
    {
      item += (" (" + count + ")"); 
    }
    
    holder.label.setText(item);
    
    ThemeUtils.applyTextColor(holder.label);
    ThemeUtils.applyImageTint((ImageView)convertView.findViewById(R.id.imgLogo));
    convertView.setBackgroundDrawable(ThemeUtils.currentTheme.createIndicatorDrawable());
    
    return convertView; 
    
  }    
}
