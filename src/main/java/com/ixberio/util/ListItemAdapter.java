/*
 * Adapts a list of ListItem rows to a two-line layout, letting SimpleAdapter bind the text and
 * then restyling each row's view.
 */
package com.ixberio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixberio.R;

import java.util.List;
import java.util.Map;

public class ListItemAdapter extends SimpleAdapter {
	Context parentContext;
	private List<ListItem> items;
	LayoutInflater inflater;

	public ListItemAdapter(Context context,
			List<? extends Map<String, String>> items, int resource,
			String[] from, int[] to) {
		super(context, items, resource, from, to);

		// The unchecked cast assumes every element is a ListItem.
		this.items = (List<ListItem>) items;
		this.parentContext = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view comes back already bound and possibly recycled, so every style below is
        // reapplied on each call.
        View view = super.getView(position, convertView, parent);

       view.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.kumasgri480y));
        
         // The layout must contain android.R.id.text1 and text2, or these lookups return null and
         // the calls after them throw.
         TextView tv1 = (TextView)view.findViewById(android.R.id.text1);
         tv1.setShadowLayer(1f, 1f, 1f, Color.WHITE);

        tv1.setTextColor(Color.DKGRAY);

	    // Both typefaces are loaded from assets again for every row.
	    Typeface font = Typeface.createFromAsset(parentContext.getAssets(), "fonts/futura.ttf");
	    tv1.setTypeface(font);
	    

	     TextView tv2 =(TextView) view.findViewById(android.R.id.text2);
	     tv2.setTextColor(Color.DKGRAY);
		    font = Typeface.createFromAsset(parentContext.getAssets(), "fonts/Roboto-Bold.ttf");
		    tv2.setTypeface(font);

        return view;
    }
}
