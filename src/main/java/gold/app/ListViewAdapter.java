/*
 * Adapts a list of maps to rows of the rating_row layout, one map per row in list order. The list
 * is held by reference, so changes the caller makes to it reach the rows the adapter builds next.
 */
package gold.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rating list: each row shows a map's "First", "Second", "Third" and "Fourth" values.
 */
public class ListViewAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<HashMap> list;

	public ListViewAdapter(Activity activity, ArrayList<HashMap> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id stays valid only while the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and a new one inflated only when none is given; attachToRoot
		// false gives it the parent's layout params without adding it to the parent.
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.rating_row, parent, false);
		// Each value must be a String or null; any other type makes the cast throw.
		HashMap map = list.get(position);
		((TextView) convertView.findViewById(R.id.First)).setText((String) map.get("First"));
		((TextView) convertView.findViewById(R.id.Second)).setText((String) map.get("Second"));
		((TextView) convertView.findViewById(R.id.Third)).setText((String) map.get("Third"));
		((TextView) convertView.findViewById(R.id.Fourth)).setText((String) map.get("Fourth"));
		return convertView;
	}
}
