/*
 * Turns a list of CustomObject into list rows. getView reuses the row the list hands back when
 * there is one, otherwise it inflates R.layout.row, and then fills the row's title and traslate
 * text views from the item at that position.
 */
package com.norrira.wordsrepeat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each CustomObject as one row with the word above its translation.
 */
public class CustomAdapter extends ArrayAdapter<CustomObject> {

	public CustomAdapter(Context context, ArrayList<CustomObject> objects) {
		super(context, R.layout.row, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflating with attachToRoot false leaves the list to attach the row itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
		CustomObject customObject = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(customObject.getTitle());
		((TextView) row.findViewById(R.id.traslate)).setText(customObject.getTraslate());
		return row;
	}
}
