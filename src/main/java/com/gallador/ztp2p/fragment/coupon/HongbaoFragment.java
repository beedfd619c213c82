/*
 * Shows a paged list of coupons of types 1 and 2 from couponUrl, with pull-to-refresh and a
 * next-page load when scrolling stops at the last row. Rows are styled by status, and a row with
 * status 1 and coupon type 2 becomes redeemable. Tapping its status label opens a pay-password
 * popup, and the entered password is posted with the coupon's recid to the exchange URL. The
 * fields listItems, index, curpage and totalPage are shared by the scroll listener, refresh,
 * getData and the exchange reply. Each fresh load must reset index to 1 and clear listItems before
 * calling getData, because getData only appends.
 */
package com.gallador.ztp2p.fragment.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.safecenter.paypasswd.UpdatePayPasswordActivity;
import com.gallador.ztp2p.bean.CouponBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoFragment extends Fragment {
	private Activity act;
	private SharedPreferences sp;
	private ListView listView;
	private MyAdapter myAdapter;
	private Typeface icon;
	private List<CouponBean> listItems;
	/**
	 * Page number sent as curpage by the next getData. It goes up by one on each scroll load and
	 * is reset to 1 by refresh and by an exchange reply with code 44000.
	 */
	private int index = 1;
	/**
	 * Page position taken from the last reply. Until the first reply both this and totalPage are
	 * 0, so the scroll check 0 < 0 fails and no further page is asked for.
	 */
	private int curpage;
	private int totalPage;
	/**
	 * Set by the popup's onInputFinish and read by postData, so a password is only posted after
	 * input has finished.
	 */
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached for the whole fragment: the activity context is used by every request and toast,
		// and the icon typeface draws the popup's cancel glyph.
		act = getActivity();
		sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        icon = Typeface.createFromAsset(act.getAssets(), ConstantUtils.iconPath);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new list on each view creation, and the page back at 1, so a recreated view starts
		// empty and loads page 1 again.
		listItems = new ArrayList<CouponBean>();
		index = 1;
		View view = inflater.inflate(R.layout.hongbao_listview, container, false);
		listView = (ListView) view.findViewById(R.id.coupons_listView);
		final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.fragment_pulldown_coupon_Hongbao);
		// The refresh work runs 1500 ms after the pull starts, on the frame's handler.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Reset the page and clear first, or page 1 would be appended after the
						// rows already shown; the list is told at once, as it may lay out before
						// the reply.
						index = 1;
						listItems.clear();
						myAdapter.notifyDataSetChanged();
						getData();
						// Called straight after getData is issued, without waiting for its
						// callback.
						ptrFrame.refreshComplete();

					}
				}, 1500);
			}

			// Passes listView rather than content, so a pull only starts a refresh when the list
			// itself can be pulled down.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		initListView();
		getData();
		return view;
	}

	private void initListView() {

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more only when scrolling has stopped and the last row is visible. For
				// example, with 8 rows, a last visible position of 7 triggers the check.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (listView.getLastVisiblePosition() == listItems
								.size() - 1)) {
					// For example, curpage 2 and totalPage 3 sets index to 3 and requests page 3.
					// With curpage 3 of 3, only the end toast is shown.
					if (curpage < totalPage) {
						index++;
						getData();
					} else
						MyUtils.showToast(act, "已到最后");
				}
			}

			// 正在滚动时调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * Sends four RSA-encrypted fields: coupon types "1,2", 8 rows per page, the current index as
	 * curpage, and paginate 1. The reply's rows are appended to listItems and never replace them.
	 */
	private void getData() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("coupontype", RSAUtils.encryptData("1,2", act));
		map.put("pagesize", RSAUtils.encryptData("8", act));
		map.put("curpage", RSAUtils.encryptData(index + "", act));
		map.put("paginate", RSAUtils.encryptData("1", act));
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.couponUrl);
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject response, String rspStr) {
				try {
					JSONObject data = response.getJSONObject("data");
					JSONObject page = data.getJSONObject("page");
					// Page numbers are stored before the rows are parsed. A missing or mistyped
					// field raises JSONException, which is only printed; rows parsed before it
					// stay in listItems.
					curpage = page.getInt("curpage");
					totalPage = page.getInt("tpage");
					JSONArray array = data.getJSONArray("info");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						CouponBean couponBean = new CouponBean();
						couponBean.setTypename(obj.getString("typename"));
						couponBean.setAmount(obj.getString("amount"));
						couponBean.setCouponname(obj.getString("couponname"));
						couponBean.setStatusname(obj.getString("statusname"));
						couponBean.setSdate(obj.getString("sdate"));
						couponBean.setEdate(obj.getString("edate"));
						couponBean.setRecid(obj.getString("recid"));
						couponBean.setStatus(obj.getInt("status"));
						couponBean.setDescription(obj
								.getString("description"));
						couponBean.setYmate(obj.getString("ymate"));
						couponBean.setCtime(obj.getString("ctime"));
						couponBean.setCoupontype(obj.getInt("coupontype"));
						listItems.add(couponBean);
					}
					// Notified once, after the whole page has been added.
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A rejected reply leaves the list and page numbers as they were.
			@Override
			public void businessInvalid(JSONObject rspDataObj, int code,
					String msg) {

			}

		});
	}

	/**
	 * Reads listItems directly, so every change to that list must be followed by
	 * notifyDataSetChanged. Item ids are just row positions.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater minflate;

		public MyAdapter() {
			minflate = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a holder only for new views; recycled views reuse their tagged
			// holder. Each bind therefore resets the text, the click listener and the colours. An
			// exception is a status outside 1 to 5, which keeps the colours of whatever row the
			// view last showed.
			if (null == convertView) {
				convertView = minflate.inflate(R.layout.coupon_item, null);
				holder = new ViewHolder();
				holder.roundRect = (LinearLayout) convertView
						.findViewById(R.id.roundRect);
				holder.coupon_span1 = (TextView) convertView
						.findViewById(R.id.coupon_span1);
				holder.coupon_span2 = (TextView) convertView
						.findViewById(R.id.coupon_span2);
				holder.coupon_span3 = (TextView) convertView
						.findViewById(R.id.coupon_span3);
				holder.coupon_span4 = (TextView) convertView
						.findViewById(R.id.coupon_span4);
				holder.coupon_span5 = (TextView) convertView
						.findViewById(R.id.coupon_span5);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.coupon_span1.setText(listItems.get(position).getTypename());
			holder.coupon_span2.setText("¥"
					+ listItems.get(position).getAmount() + "元");
			holder.coupon_span3.setText(listItems.get(position)
					.getDescription());
			holder.coupon_span4.setText("有效期："
					+ listItems.get(position).getSdate() + " - "
					+ listItems.get(position).getEdate());
			holder.coupon_span5.setText(listItems.get(position)
					.getStatusname());
			// Copied into finals so the click listener keeps this row's values.
			final int status = listItems.get(position).getStatus();
			final int couponType = listItems.get(position).getCoupontype();
			// Replaced on every bind, so a recycled view never keeps an earlier row's listener.
			// Only a row with status 1 and type 2 opens the password popup.
			holder.coupon_span5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(status == 1 && couponType==2)
						showDealPassword(listItems.get(position).getRecid());	
				}
			});
			// For example, status 1 with type 2 shows "立即兑换" and then takes the case 2 styling.
			// Status 1 with type 1 keeps its statusname text but gets the same styling.
			switch (status) {
			case 1:
				if (couponType == 2)
					holder.coupon_span5.setText("立即兑换");
				// falls through to the case 2 styling
			case 2:
				holder.roundRect.setBackgroundResource(R.drawable.shape);
				holder.coupon_span1.setTextColor(0xffffffff);
				holder.coupon_span2.setTextColor(0xfffff268);
				holder.coupon_span3.setTextColor(0xffffbbbb);
				holder.coupon_span4.setTextColor(0xffffbbbb);
				holder.coupon_span5.setTextColor(0xffffffff);
				break;
			case 3:// 已使用
			// Statuses 3 and 4 share the muted used look.
			case 4:
				holder.roundRect.setBackgroundResource(R.drawable.shape_used);
				holder.coupon_span1.setTextColor(0xffd59b9b);
				holder.coupon_span2.setTextColor(0xffd59b9b);
				holder.coupon_span3.setTextColor(0xffd59b9b);
				holder.coupon_span4.setTextColor(0xffd59b9b);
				holder.coupon_span5.setTextColor(0xffd59b9b);
				break;
			case 5:// 已过期
				holder.roundRect.setBackgroundResource(R.drawable.shape_expired);
				holder.coupon_span1.setTextColor(0xff949fae);
				holder.coupon_span2.setTextColor(0xff949fae);
				holder.coupon_span3.setTextColor(0xff949fae);
				holder.coupon_span4.setTextColor(0xff949fae);
				holder.coupon_span5.setTextColor(0xff949fae);
				break;
			 default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's five text views and its rounded container, so getView skips findViewById on
	 * recycled views.
	 */
	public class ViewHolder {
		TextView coupon_span1;
		TextView coupon_span2;
		TextView coupon_span3;
		TextView coupon_span4;
		TextView coupon_span5;
		LinearLayout roundRect;

	}

	/**
	 * Builds a focusable popup, centred on screen, that holds a grid password input. Finishing
	 * valid input dismisses the popup and starts the exchange for recid.
	 */
	private void showDealPassword(final String recid) {
		RelativeLayout popShowView = (RelativeLayout) LayoutInflater.from(act).inflate(
				R.layout.activity_withdrawaldealpassword, null);
		final PopupWindow dialog = new PopupWindow(popShowView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dialog.setFocusable(true);
		dialog.setInputMethodMode(3);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
        TextView wtd_cancel = (TextView) popShowView.findViewById(R.id.wtd_cancel);
        wtd_cancel.setTypeface(icon);
        wtd_cancel.setTextColor(0xff000000);
     
        final GridPasswordView gridPasswordView=(GridPasswordView)popShowView.findViewById(R.id.gpv_wtd_normal);
        Button forgetPassword = (Button) popShowView.findViewById(R.id.wtd_password);	    
		wtd_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.dismiss();
			}
		});
		gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {			
			@Override
			public void onTextChanged(String psw) {				
			}		
			@Override
			public void onInputFinish(String psw) {
				// Input shorter than 6 characters shows a toast and leaves the popup open for
				// another try.
				if(psw==null||psw.length()<6) {
					MyUtils.showToast(act, "密码格式错误，请重新输入");
					gridPasswordView.destroyDrawingCache();
				}
				else {
					password = psw;
					dialog.dismiss();
					postData(recid);
				}
				
			}		
		});
		// Opens the pay-password update screen and leaves the popup showing.
		forgetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( act,
						UpdatePayPasswordActivity.class);
				startActivity(intent);
			}
		});
		dialog.setOutsideTouchable(true);
		// Together with setOutsideTouchable, the empty background drawable lets a touch outside
		// close the popup.
		dialog.setBackgroundDrawable(new BitmapDrawable());
		dialog.showAtLocation(popShowView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The password is MD5-encoded and then RSA-encrypted; the coupon recid is RSA-encrypted as
	 * couponid. It relies on password having been set by onInputFinish just before.
	 */
	private void postData(String recid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("passwd", RSAUtils.encryptData(MD5Utils.encode(password), act));
		map.put("couponid", RSAUtils.encryptData(recid, act));		
		CustomHttpRequest request = new CustomHttpRequest(map, act,
		    ConstantUtils.redEnvelopeExchange,true,true,true);
		request.handleResult(new DealJsonInterface(){
            // A normal reply does not touch the list.
            @Override
            public void dealJsonImpl(JSONObject data, String rspStr) {  
            }
         
            @Override
            public void businessInvalid(JSONObject rspDataObj, int code,
                    String msg) {
                // Code 44000 reloads from page 1 the same way a pull-to-refresh does, but without
                // the delay: reset index, clear and notify, then fetch.
                if (code == 44000) {
                	index = 1;
                	listItems.clear();
                	myAdapter.notifyDataSetChanged();
                	getData();               	
                }              
            }	        
        });
	}
}
