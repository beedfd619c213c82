/*
 * Shows a ListView of twenty rows, each inflated from activity_accountitem2 with the same fixed
 * text in all five fields. onCreate fills listItems before onCreateView builds the adapter, whose
 * count reads that list, so the list's strings set only how many rows appear and are never
 * displayed. Row views are recycled through a ViewHolder kept as each view's tag.
 */
package com.gallador.ztp2p.fragment.myinvest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;

import java.util.ArrayList;
import java.util.List;

public class TransedFragment extends Fragment {
	
	/**
	 * Filled in onCreate, which the fragment lifecycle runs before onCreateView, so the adapter
	 * finds it set.
	 */
	private List<Object> listItems;
	private Context act;

	// 重写onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = getActivity();
		
		listItems = new ArrayList<Object>();
		// Adds test0 through test19, so getCount returns 20.
		for (int i = 0; i < 20; i++) {
			listItems.add("test" + i);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_accountlist, container,
				false);
		
		ListView listView = (ListView) view
				.findViewById(R.id.account_listView);
		listView.setAdapter(new BaseAdapter() {
			private LayoutInflater minflate = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			public int getCount() {
				return listItems.size();
			}

			public Object getItem(int position) {
				return listItems.get(position);
			}

			// A row's id is its position, e.g. row 3 has id 3.
			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				// A recycled row already carries its ViewHolder as tag, so findViewById runs only
				// for newly inflated rows.
				if (convertView == null) {
					convertView = minflate.inflate(R.layout.activity_accountitem2, null);
					viewHolder = new ViewHolder();
					viewHolder.item2_time = (TextView) convertView
							.findViewById(R.id.item2_time);
					viewHolder.item2_account = (TextView) convertView
							.findViewById(R.id.item2_account);
					viewHolder.item2_balance = (TextView) convertView
							.findViewById(R.id.item2_balance);
					viewHolder.item2_band = (TextView) convertView
							.findViewById(R.id.item2_band);
					viewHolder.item2_state = (TextView) convertView
							.findViewById(R.id.item2_state);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Every position gets identical text; neither position nor the list entry is read.
				viewHolder.item2_time.setText("TestTest");
				viewHolder.item2_account.setText("TestTest");
				viewHolder.item2_balance.setText("TestTest");
				viewHolder.item2_band.setText("TestTest");
				viewHolder.item2_state.setText("TestTest");
				return convertView;
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long l) {
			}
		});

		return view;
	}
	/**
	 * Keeps one row's five TextViews so a reused view skips its lookups.
	 */
	public class ViewHolder {
		TextView item2_time;
		TextView item2_account;
		TextView item2_balance;
		TextView item2_band;
		TextView item2_state;
	}

}
