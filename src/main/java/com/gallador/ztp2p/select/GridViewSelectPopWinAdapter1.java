package com.gallador.ztp2p.select;

import java.util.List;

import com.gallador.ztp2p.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Cells of the state filter (gridview1) in the project filter dialog. A tap selects a cell; getTab() gives the
 * selected position, which each new adapter resets to the one it is given.
 */
public class GridViewSelectPopWinAdapter1 extends BaseAdapter {
	private static int tab;
	private Activity act;
	private List<String> items;

	public GridViewSelectPopWinAdapter1(Activity act, List<String> items, int selected) {
		this.act = act;
		this.items = items;
		tab = selected;
	}

	public static int getTab() {
		return tab;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) (convertView != null ? convertView : LayoutInflater.from(act)
				.inflate(R.layout.gridview_select_item, parent, false));
		cell.setText(items.get(position));
		cell.setBackgroundColor(position == tab ? 0xff0067cb : 0xfff0f0f0);
		cell.setTextColor(position == tab ? 0xffffffff : 0xff333333);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab = position;
				notifyDataSetChanged();
			}
		});
		return cell;
	}
}
