/*
 * An ArrayAdapter of strings that draws its own rows. getView inflates a themed sub-item layout
 * with an indicator background, and getDropDownView inflates a separate item layout whose icon can
 * mark one entry. Both recycle rows through a ViewHolder kept in the row's tag, and both read from
 * the items list rather than ArrayAdapter's own storage.
 */
package com.teltario.music.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.PreferenceStore;

import java.util.List;

public class TextListAdapter
  extends ArrayAdapter<String>
{
  protected List<String> items;
  protected Context mContext;
  /**
   * When this is true, as CountListAdapter sets it, the drop-down icon never shows.
   */
  protected boolean highlightEnabled = false;
  
  public TextListAdapter(Context context, int textViewResourceId, List<String> mData)
  {
    super(context, textViewResourceId, mData);
    items = mData;
    mContext = context; 
  }

  /**
   * The count comes from items, so a null list reports 0 rows instead of failing.
   */
  public int getCount()
  {
    return items == null ? 0 : items.size(); 
  }
  
  @Override  
  public View getDropDownView(int position, View convertView, ViewGroup parent) 
  {     
    LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    ViewHolder holder;
    String item;     
    
    if (convertView == null) 
    {   
      convertView = vi.inflate(R.layout.custom_asus_action_list_item, null);   
      holder = new ViewHolder(this);  
      holder.label = (TextView) convertView.findViewById(android.R.id.text1);
      // Only drop-down rows look up an icon; holders built in getView leave icon null.
      holder.icon = (ImageView)convertView.findViewById(R.id.NewLabel);
      convertView.setTag(holder);  
    } 
    else 
    {   
      holder = (ViewHolder) convertView.getTag();  
    } 
    
    item = items.get(position);
    
    // The sixth entry is marked until the stored version code reaches 152016000
    if (position == 5
        && PreferenceStore.getInstance(getContext()).getIntPref("feature_folders_pressed_vcode", 0) < 152016000
        && !highlightEnabled)
    {
      holder.icon.setVisibility(View.VISIBLE); 
    }
    else 
    {
      holder.icon.setVisibility(View.GONE);  
    }    
    
    holder.label.setText(item);
    
    ThemeUtils.applyTextTertiaryColor(holder.label);
    
    return convertView; 
    
  }    
    
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  { 
    LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    ViewHolder holder; 
    String item;
      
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
    holder.label.setText(item);
    
    ThemeUtils.applyTextColor(holder.label);
    // The logo is looked up on each bind because the holder stores only the label. Text color,
    // tint and the indicator background are reapplied every time so recycled rows follow the
    // current theme.
    ThemeUtils.applyImageTint((ImageView)convertView.findViewById(R.id.imgLogo));
    convertView.setBackgroundDrawable(ThemeUtils.currentTheme.createIndicatorDrawable());
      
    return convertView; 
  }   
}
