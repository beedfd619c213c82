/*
 * Lists nine help topics. Tapping one opens HelpDetailActivity and passes it the topic's title and
 * matching url key. The message-remind layout is reused here with its title set to the help
 * heading, and its back icon closes the screen.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;

//帮助中心

public class HelpActivity extends ListActivity {

	private Context act;
	private String[] mListStr = { "一般问题", "注册登录", "充值提现", "投资回款", "规范安全", "债权转让", "积分红包",
			"名词解释", "收费规则" };
	/**
	 * Parallel to mListStr: both arrays have nine entries, and position 2 gives "充值提现" with
	 * "chongzhi".
	 */
	private String[] mListUrl = { "ybwt", "reghelp", "chongzhi", "pay", "nesa",
			"zhaiquan", "jifen", "name", "sfgz" };
	ListView mListView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_messageremind);
		act = this;
		TextView message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("帮助中心");
		TextView message_BackImage = (TextView) findViewById(R.id.message_BackImage);
		Typeface icon=Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		message_BackImage.setTypeface(icon);
		message_BackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
				
			}
		});
		mListView = this.getListView();
		this.setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListStr));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(act,HelpDetailActivity.class);
				// The list position indexes both arrays, so any entry added to one must be added
				// to the other at the same place.
				intent.putExtra("title", mListStr[position]);
				intent.putExtra("url", mListUrl[position]);
				startActivity(intent);
			}
		});
		super.onCreate(savedInstanceState);
	}

}
