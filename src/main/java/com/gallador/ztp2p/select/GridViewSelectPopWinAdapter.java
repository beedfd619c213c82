/*
 * Base adapter for a grid of text cells in which one cell is selected, with the subclass deciding
 * where that position is stored. getView paints the selected cell blue on white text and the
 * others grey, and a tap stores the new position through select.
 */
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
 * Cells of a filter grid in the project filter dialog; a tap selects a cell. Each grid keeps its selection in
 * its own subclass.
 */
abstract class GridViewSelectPopWinAdapter extends BaseAdapter {
	private Activity act;
	private List<String> items;

	GridViewSelectPopWinAdapter(Activity act, List<String> items, int selected) {
		this.act = act;
		this.items = items;
		// The starting selection goes through the subclass, so a subclass that keeps it in a
		// static field has it reset by every new adapter.
		select(selected);
	}

	abstract int selected();

	abstract void select(int position);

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
		cell.setBackgroundColor(position == selected() ? 0xff0067cb : 0xfff0f0f0);
		cell.setTextColor(position == selected() ? 0xffffffff : 0xff333333);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(position);
				// Only getView sets colours, so redrawing every cell is what clears the old
				// highlight.
				notifyDataSetChanged();
			}
		});
		return cell;
	}
}
