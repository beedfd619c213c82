/*
 * Loads and shows the repayment schedule of one investment application, named by the "applyId"
 * extra. onCreate wires the close button and calls initData, whose worker thread posts the
 * encrypted id and token to ConstantUtils.myrebackUrl. The reply supplies paid and unpaid totals
 * plus an info array of instalments, which are parsed into ProjectRebackBean entries. dealListView
 * is then posted to the UI thread to show the totals and bind the instalments. payed, unpayed and
 * list are written on the worker thread before that post and read only afterwards.
 */
package com.gallador.ztp2p.activity.centeritems.myinvest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.ProjectRebackBean;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestRebackDetail extends Activity {
	private Activity act;
	@ViewInject(R.id.pre_cancel)
	private TextView pre_cancel;
	/**
	 * Preferences file "info" in private mode (0); it supplies the token sent with the request.
	 */
	private SharedPreferences sp;
	@ViewInject(R.id.rebdet_rebacked)
	private TextView rebdet_rebacked;
	@ViewInject(R.id.rebdet_rebacking)
	private TextView rebdet_rebacking;
	@ViewInject(R.id.rebdet_listView)
	private ListView rebdet_listView;
	private List<ProjectRebackBean> list;
	/**
	 * payed and unpayed stay null until a reply with state "0" fills them from data.
	 */
	private String applyid,payed,unpayed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_item_rebdet);
		act = this;
		ViewUtils.inject(this);
		sp = getSharedPreferences("info", 0);
		list = new ArrayList<>();
		Intent intent = getIntent();
		// The extras must carry "applyId"; it is only sent, encrypted, and never shown.
		applyid = intent.getExtras().getString("applyId");
		Typeface iconfont = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		pre_cancel.setTypeface(iconfont);
		pre_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InvestRebackDetail.this.finish();
			}
		});
		initData();
	}
	private void initData() {
		final String userUrl = ConstantUtils.myrebackUrl;
		final Map<String, String> map = MyUtils.getRequestHead(act);
		// The encrypted id goes into the shared head map now; the token is added on the worker
		// thread.
		map.put("applyid", RSAUtils.encryptData(applyid, act));
		
		new Thread() {
			public void run() {
				try {
					// 检查用户登录超时
					boolean resule = MyUtils.checkTime(act);
					// Both branches post the same request; autoLogin runs first only when
					// checkTime returns true, and the token is read from sp afterwards.
					if (resule) {
						// 自动登录
						MyUtils.autoLogin(act);
						map.put("token", RSAUtils.encryptData(sp.getString("token",
								null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					} else {
						map.put("token", RSAUtils.encryptData(sp.getString("token",
								null), act));
						JSONObject jsonObject = HttpPostUtils
								.submintDataByHttpClientDoPost(map, userUrl);
						dealJsonObject(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// For state "0", reads data.payed, data.unpayed and data.info, where each entry needs
			// seqno, flag, flagname, interest, pay_date and principal. A missing key throws
			// JSONException, which is printed, and the screen stays unfilled. Any other state
			// shows msg as a toast.
			private void dealJsonObject(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("state");
					String msg = jsonObject.getString("msg");
					if (state.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						payed = data.getString("payed");
						unpayed = data.getString("unpayed");
						JSONArray jsonArray = data.getJSONArray("info");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							ProjectRebackBean rebackBean = new ProjectRebackBean();
							rebackBean.setSeqno(jsonObject3.getString("seqno"));
							rebackBean.setFlag(jsonObject3.getString("flag"));
							rebackBean.setFlagname(jsonObject3.getString("flagname"));
							rebackBean.setInterest(jsonObject3.getString("interest"));
							rebackBean.setPay_date(jsonObject3.getString("pay_date"));
							rebackBean.setPrincipal(jsonObject3.getString("principal"));
							
							list.add(rebackBean);
						}
						// The totals and the adapter are set on the UI thread only after the loop,
						// so dealListView sees the full list and both totals.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dealListView();
							}
						});
					} else {
						MyUtils.showToast(act, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void dealListView() {
		// The totals are shown verbatim, with no formatting.
		rebdet_rebacked.setText(payed);
		rebdet_rebacking.setText(unpayed);
		rebdet_listView.setAdapter(new BaseAdapter() {
			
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
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// A row is inflated once, and its TextViews are kept in its tag; a recycled
				// convertView reuses them.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(R.layout.rebackitem, null);
					viewHolder.reback1 = (TextView) convertView.findViewById(R.id.reback1);
					viewHolder.reback2 = (TextView) convertView.findViewById(R.id.reback2);
					viewHolder.reback3 = (TextView) convertView.findViewById(R.id.reback3);
					viewHolder.reback4 = (TextView) convertView.findViewById(R.id.reback4);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.reback1.setText(list.get(position).getPay_date());
				// Only flagname drives the status column; flag and seqno are parsed but not
				// displayed here.
				String flagname = list.get(position).getFlagname();
				viewHolder.reback2.setText(flagname);
				// The colour depends on an exact match with the label 已还款. A match gets opaque
				// 0xFF39AF6F and any other label gets 0xFFF14848. Both branches set it on every
				// bind, so a recycled row never keeps the previous colour.
				if (flagname.equals("已还款")) {
					viewHolder.reback2.setTextColor(0xFF39AF6F);
				} else {
					viewHolder.reback2.setTextColor(0xFFF14848);
				}
				viewHolder.reback3.setText(list.get(position).getPrincipal());
				viewHolder.reback4.setText(list.get(position).getInterest());
				return convertView;
			}
		});
	}

	/**
	 * Caches one row's text views: pay date, status label, principal and interest.
	 */
	public class ViewHolder {
		TextView reback1;
		TextView reback2;
		TextView reback3;
		TextView reback4;
	}
}
