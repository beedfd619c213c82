/*
 * Shows the about page by putting the "title" and "url" extras on the intent before
 * HelpDetailActivity.onCreate reads them.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.os.Bundle;

/** 关于我们 */
public class AboutActivity extends HelpDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "关于我们").putExtra("url", "about");
		super.onCreate(savedInstanceState);
	}
}
