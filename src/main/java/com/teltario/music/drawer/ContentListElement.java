/*
 * Describes one clickable row of the navigation drawer. Callers set the title, subtitle, icon,
 * layout, selection state, click listener and a data payload through setters, and
 * getViewForListElement later turns that state into a newly inflated view. Subclasses for section
 * headers and the home-cloud row override how the layout is chosen and how the view is built. The
 * element is Parcelable, but only its title goes into a parcel, so every other field comes back at
 * its default.
 */
package com.teltario.music.drawer;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.music.MusicUtils;
import com.teltario.music.R;

public class ContentListElement extends ListElement {
    
    /**
     * Holds any payload carried with the row; in this code only getData reads it.
     */
    protected Object mData;
    protected String mTitle = null;
    protected String mSubTitle = null;
    /**
     * -1 means "not set" in both fields: no icon is applied, and getLayoutId falls back to the
     * default drawer row layout.
     */
    protected int mIconRes = -1;
    protected int mLayoutId = -1;
    protected View.OnClickListener mListener;
    protected boolean mIsSelected = false;
    protected SectionListElement mPrentElement;
    protected int mMode;
    protected Fragment mFragment;
    protected boolean mShowSubTitle = false;
    
    public void setData(Object data) {
        mData = data;
    }
    
    public Object getData() {
        return mData;
    }
    
    public void setFragment(Fragment f) {
        mFragment = f;
    }
    
    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getSubTitle() {
        return mSubTitle;
    }
    
    /**
     * Joins title and subtitle, so "Songs" and "All" give "SongsAll". With no subtitle the result
     * is just the title, and with no title it is "" even when a subtitle is set.
     */
    public String getId() {
        return mTitle != null ? (mSubTitle != null ? mTitle + mSubTitle: mTitle) : "";
    }
    
    public void setShowSubTitle(boolean showSubTitle) {
        mShowSubTitle = showSubTitle;
    }
    
    public boolean getShowSubTitle() {
        return mShowSubTitle;
    }
    
    public void setMode(int mode) {
        mMode = mode;
    }
    
    public int getMode() {
        return mMode;
    }
    
    public void setSelected(boolean tag) {
        mIsSelected = tag;
    }
    
    public boolean isSelected() {
        return mIsSelected;
    }
    
    public void setParentElement(SectionListElement element) {
        mPrentElement = element;
    }
    
    public SectionListElement getParentElement() {
        return mPrentElement;
    }
    
    public void setIconResource(int res) {
        mIconRes = res;
    }
    
    public int getIconResource() {
        return mIconRes;
    }
    
    public void setLayoutId(int layout) {
        mLayoutId = layout;
    }
    
    @Override
    public int getLayoutId() {
        return mLayoutId == -1 ? R.layout.drawer_list_item : mLayoutId;
    }
    
    public void setOnClickListener(View.OnClickListener istener) {
        mListener = istener;
    }
        
    /**
     * Ignores the recycled view argument and inflates a new row on every call, so a setter's
     * change shows only in views built after it runs. The layout must contain the drawer_layout
     * container, both text views and drawer_icon, or the lookups below return null.
     */
    @Override
    public View getViewForListElement(LayoutInflater layoutInflater, Context context,
            View view) {
        View v = layoutInflater.inflate(this.getLayoutId(), null);
        
        LinearLayout drawerLayout = (LinearLayout) v.findViewById(R.id.drawer_layout);
        TextView titleTextView = (TextView) v.findViewById(android.R.id.text1);
        TextView subtitleTextView = (TextView) v.findViewById(android.R.id.text2);
        ImageView icon = (ImageView) v.findViewById(R.id.drawer_icon);
        
        titleTextView.setText(this.mTitle);
        
        // The subtitle needs both a value and the show flag. Otherwise the subtitle view keeps
        // whatever visibility the layout declares.
        if (this.mSubTitle != null && mShowSubTitle) {
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setText(this.mSubTitle);
        }
        
        if (mIconRes != -1) {
            icon.setImageResource(mIconRes);
        }
        
        if (mListener != null) {
            v.setOnClickListener(mListener);
        }
        
        // A selected row gets the theme background and bold text on both lines. Unselected rows
        // keep the layout defaults.
        if (mIsSelected) {
            drawerLayout.setBackgroundResource(R.color.asus_music_theme);
            titleTextView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            subtitleTextView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }
        
        // Only the row whose icon is the cloud-login drawable gets the device status badge. Its
        // code comes from a stored integer preference: -1, which is also the default when the
        // preference is unset, hides the badge, codes 1 and 2 share one icon, and any unlisted
        // code leaves the badge visible with the layout's own image.
        if ( mIconRes == R.drawable.asus_music_drawer_cloud_asuslogin ){
           ImageView deviceStatus_iv = (ImageView) v.findViewById(R.id.device_status_icon);
           deviceStatus_iv.setVisibility(View.VISIBLE);
           
           int deviceStatus = MusicUtils.getIntPref(context, "HomeCloudServerStatus", -1);
           switch( deviceStatus ){
           case -1:
               deviceStatus_iv.setVisibility(View.GONE);
               break;
           case 0: 
               deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_03);
               break;
           case 1:
               deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_01);
               break;
           case 2:
               deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_01);
               break;
           case 4:
               deviceStatus_iv.setImageResource(R.drawable.asus_music_drawer_home_box_02);
               break;
           }
        }
        return v;
    }

    @Override
    public boolean isClickable() {
        return true;
    }
    
    public static final Parcelable.Creator<ContentListElement> CREATOR
            = new Parcelable.Creator<ContentListElement>() {
        public ContentListElement createFromParcel(Parcel in) {
            return new ContentListElement(in);
        }

        public ContentListElement[] newArray(int size) {
            return new ContentListElement[size];
        }
    };

    /**
     * Writes only the title, which matches the parcel constructor below: it reads back that single
     * string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mTitle);
    }
    
    /**
     * Used by callers that set up the row through the setters.
     */
    public ContentListElement() {
        
    }
    
    public ContentListElement(Parcel parcel) {
        mTitle = parcel.readString();
    }
    
}
