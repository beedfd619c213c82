package com.gallador.ztp2p.select;

import java.util.List;

import android.app.Activity;

/**
 * Cells of the state filter (gridview1) in the project filter dialog. getTab() gives the selected position, which
 * each new adapter resets to the one it is given.
 */
public class GridViewSelectPopWinAdapter1 extends GridViewSelectPopWinAdapter {
	private static int tab;

	public GridViewSelectPopWinAdapter1(Activity act, List<String> items, int selected) {
		super(act, items, selected);
	}

	public static int getTab() {
		return tab;
	}

	@Override
	int selected() {
		return tab;
	}

	@Override
	void select(int position) {
		tab = position;
	}
}
