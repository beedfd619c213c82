/*
 * Shows the transfer-rule page by putting the "title" extra and the "url" extra "rule" on the
 * intent before HelpDetailActivity.onCreate reads them.
 */
package com.gallador.ztp2p.activity.invest;

import android.os.Bundle;

import com.gallador.ztp2p.activity.centeritems.items.HelpDetailActivity;

/** 债权转让规则 */
public class RuleActivity extends HelpDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "转让规则").putExtra("url", "rule");
		super.onCreate(savedInstanceState);
	}
}
