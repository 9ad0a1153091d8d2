/*
 * Adapts a list of strings for an action-bar spinner, inflating one layout for the closed
 * spinner's title and another for each drop-down row. Both view methods reuse a recycled view when
 * given one and keep its TextView in a holder stored as the view's tag, so findViewById runs only
 * when a view is first inflated. The list passed to the constructor is kept by reference and read
 * directly by getCount and both view methods.
 */
package com.teltario.music.view.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.List;

public class ActionBarSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * Same list handed to the superclass; a null list yields a count of 0 here.
	 */
	protected List<String> mSpinnerContain;
	protected Context mContext;

	public ActionBarSpinnerAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		mSpinnerContain = objects;
		mContext = context;
	}

	public int getCount() {
		if (mSpinnerContain == null) return 0;
		return mSpinnerContain.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

        SpinnerItemHolder holder ;
		LayoutInflater inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.actionbar_spinner_item,null);
			holder = new SpinnerItemHolder();
			// The drop-down layout's text view has the id android.R.id.text1, while getView's
			// title layout uses R.id.actionbar_spinner_title.
			holder.txt01 = (TextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
		}
		else
		{
			 // Reuse relies on the holder tag set when this adapter inflated the view.
			 holder = (SpinnerItemHolder)convertView.getTag();
		}
		holder.txt01.setText(mSpinnerContain.get(position));
		return convertView;

	}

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

		holder.txt01.setText(mSpinnerContain.get(position));
		return convertView;
	}

	class SpinnerItemHolder
	{
		TextView txt01;
		TextView txt02;
	}

}
