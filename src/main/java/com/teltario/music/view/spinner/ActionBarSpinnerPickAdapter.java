/*
 * Shows a count in parentheses after the closed spinner's title, while drop-down rows keep the
 * parent's plain text. setPickCount stores the count and calls notifyDataSetChanged so the title
 * view is redrawn with the new number.
 */
package com.teltario.music.view.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.List;

public class ActionBarSpinnerPickAdapter extends ActionBarSpinnerAdapter {
	
	private int mPickCount = 0;
	
	public ActionBarSpinnerPickAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder holder ;
		LayoutInflater inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.actionbar_spinner_layout,null);
			holder = new SpinnerItemHolder();
			holder.txt01 = (TextView)convertView.findViewById(R.id.actionbar_spinner_title);

            convertView.setTag(holder);
		}
		else
		{
			 holder = (SpinnerItemHolder)convertView.getTag();
		}   
		String tv = mSpinnerContain.get(position);
		// The default count of 0 shows " (0)", and only a negative count drops the suffix; a count
		// of 3 on "Songs" gives "Songs (3)".
		if (mPickCount >= 0)
			tv += " (" + mPickCount + ")"; 				
		holder.txt01.setText(tv);
		return convertView;
	}
    
	public void setPickCount(int count) {
		mPickCount = count;
		notifyDataSetChanged();
	}
	

}
