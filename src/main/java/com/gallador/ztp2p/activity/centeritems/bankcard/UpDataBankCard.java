/*
 * Activity for editing a saved bank card's region and branch, identified by the "recid" intent
 * extra. On creation it asks the server for the user's name and ID number and for the card's
 * current details. Those details seed bankcode, provinceCode, countyCode and org_codes, which the
 * pickers later overwrite. The region is chosen in two stacked dialogs (province, then county),
 * and the branch in a third dialog built from the current county and bankcode. Submitting sends
 * the encrypted recid plus whichever codes are set, shows a modal waiting dialog and, on success,
 * a popup with two ways to leave.
 */
package com.gallador.ztp2p.activity.centeritems.bankcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.HomeActivity;
import com.gallador.ztp2p.activity.centeritems.account.RechargeActivity;
import com.gallador.ztp2p.bean.ProvinceBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDataBankCard extends Activity{

	@ViewInject(R.id.bk_telBackImage)
	private TextView bk_telBackImage;
	@ViewInject(R.id.bk_righticon1)
	private TextView bk_righticon1;
	@ViewInject(R.id.bk_righticon2)
	private TextView bk_righticon2;
	@ViewInject(R.id.bk_name)
	private TextView bk_name;
	@ViewInject(R.id.bk_idcard)
	private TextView bk_idcard;
	@ViewInject(R.id.bk_number)
	private TextView bk_number;
	@ViewInject(R.id.bk_hang)
	private TextView bk_hang;
	@ViewInject(R.id.bk_address)
	private TextView bk_address;
	@ViewInject(R.id.bk_adddetail)
	private TextView bk_adddetail;
	@ViewInject(R.id.bk_next)
	private Button bk_next;
	@ViewInject(R.id.update_bank_title)
	private TextView update_bank_title;
	@ViewInject(R.id.ccc)
	private LinearLayout ccc;
	@ViewInject(R.id.ddd)
	private LinearLayout ddd;
	/**
	 * Province, county and branch pickers. Each open rebuilds its dialog, and a county tap
	 * dismisses both the province and the county dialog.
	 */
	private AlertDialog dialog,dialog1,dialog2;
	/**
	 * Rows of the province dialog. The list is cleared and refilled on each response and read
	 * directly by the adapter.
	 */
	private List<ProvinceBean> proList;
	/**
	 * Rows of the county dialog, refilled each time a province is tapped.
	 */
	private List<ProvinceBean.City.County> couList;
	/**
	 * Province name joined directly to the county description, shown in bk_address after a county
	 * tap.
	 */
	private String address;
	private String provinceName;
	/**
	 * Taken from the card details, cleared by a province tap and set again by a county tap. The
	 * branch query prefers it over countyCodeFromServ.
	 */
	private String countyCode;
	protected String countyCodeFromServ;
	/**
	 * Card key from the launching intent. It is sent encrypted both when loading details and when
	 * submitting.
	 */
	private String recid;
	private String provinceCode;
	/**
	 * Branch code. It comes from the card details or a branch tap, is cleared by a county tap, and
	 * is sent on submit only when non-null.
	 */
	private String org_codes;
	private Typeface icon;
	private SharedPreferences sp;
	private Activity act;
	/**
	 * Bank code from the card details, required by the branch query.
	 */
	private String bankcode;
	/**
	 * Rows of the branch dialog, refilled on each branch response.
	 */
	private List<ProvinceBean.BankAdd> bankAddList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatebankcard);
		ViewUtils.inject(this);
		act = this;
		// The "info" preferences are later written by the success popup's account button.
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// The icon font from assets is applied to the three icon TextViews here and to the popup
		// icons later.
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		bk_telBackImage.setTypeface(icon);
		bk_righticon1.setTypeface(icon);
		bk_righticon2.setTypeface(icon);
		proList = new ArrayList<ProvinceBean>();
		couList = new ArrayList<ProvinceBean.City.County>();
		bankAddList = new ArrayList<ProvinceBean.BankAdd>();
		update_bank_title.setText("修改银行卡信息");
		Intent intent = getIntent();
		// getExtras() must be non-null, so this screen can only be started with an intent that
		// carries extras. recid has to be set before getBkInfo encrypts it.
		recid = intent.getExtras().getString("recid");
		//请求数据
		getUserInfo();
		
		// The card details fill bankcode and the region and branch codes. The branch dialog and
		// the submit button rely on those values.
		getBkInfo();
		
		//响应点击事件
		responseClick();
	}

	/**
	 * Wires the back button, the region row, the branch row and the submit button.
	 */
	private void responseClick() {
		bk_telBackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpDataBankCard.this.finish();
			}
		});
		//省、县
		ccc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvincePop();
			}
		});
		//开户支行
		ddd.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				showAddDetailPop();
			}
		});
		bk_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// Province and county are sent only as a pair. A province tap sets provinceCode and
				// clears countyCode, which is set again only when a county is tapped.
				if(provinceCode != null && countyCode != null){
					//省
					String province = RSAUtils.encryptData(provinceCode, act);
					//县
					String county = RSAUtils.encryptData(countyCode, act);
					// Each value goes through RSAUtils.encryptData with this activity as context,
					// the same way as every other request parameter here.
					map.put("province", province);
					map.put("county", county);
				}
				// org_codes keeps the last branch chosen or loaded. Picking a new county clears it,
				// because that branch belonged to the previous county.
				if(org_codes!=null){
					String org_code = RSAUtils.encryptData(org_codes, act);
					map.put("org_code", org_code);
				}
				// recid is always sent, even when no codes are set, so a submit without any picks
				// still names the card.
				String recids = RSAUtils.encryptData(recid, act);
				map.put("recid", recids);
				//请求数据，业务处理
				View popShowView = LayoutInflater.from(act).inflate(R.layout.activity_showxingyedialog, null);
				// This local dialog shadows the province dialog field, so dismissing it leaves the
				// field untouched.
				final Dialog dialog = new AlertDialog.Builder(act).create();
				// Non-cancelable so the user cannot leave the waiting state before the response
				// arrives.
				dialog.setCancelable(false);//点击外部不能dismiss
				dialog.show();
				// The content is set on the window after show(), replacing the builder's default
				// layout with the waiting view.
				dialog.getWindow().setContentView(popShowView);
				TextView pop_xingyelogo = (TextView) popShowView.findViewById(R.id.pop_xingyelogo);
				pop_xingyelogo.setTypeface(icon);
				CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.updateCardUrl);
				request.handleResult(new CustomHttpRequest.DealJsonInterface() {
					@Override
					public void dealJsonImpl(JSONObject jobj, String msg) {
						dialog.dismiss();
						showSuccessPop();
					}
					@Override
					public void businessInvalid(JSONObject jobj, int code,
							String msg) {
						// A business failure only closes the waiting dialog, with no message
						// shown, and the screen stays as it was.
						dialog.dismiss();
					}
				});
			}
		});
	}

	//开户支行点击
	protected void showAddDetailPop() {
		// The same list layout as the region pickers is reused. The list fills once the branch
		// response arrives.
		View view = LayoutInflater.from(act).inflate(R.layout.activity_privince, null);
		dialog2 = new AlertDialog.Builder(act).create();
		dialog2.setCancelable(true);//让弹框在点击屏幕四周消失
		dialog2.show();
		dialog2.setContentView(view);
		//初始化组件，找到ListView
		ListView listView = (ListView) view.findViewById(R.id.province_listview);
		//请求数据
		getAddDetail(listView);
	}
	//开户支行
	private void getAddDetail(final ListView listView) {
		// The branch query needs a county code and bankcode. Without a prior card-details
		// response, bankcode is still null.
		Map<String, String> map = new HashMap<String, String>();
		String countyid;
		// After the card details load, countyCode holds the server county. After a province tap
		// with no county tap, it is null and the branch query falls back to countyCodeFromServ.
		if(countyCode !=null){
			countyid = RSAUtils.encryptData(countyCode, act);
		}else {
			countyid = RSAUtils.encryptData(countyCodeFromServ, act);
		}
		String bankcodes = RSAUtils.encryptData(bankcode, act);
		map.put("county", countyid);
		map.put("bankcode", bankcodes);
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBkCountyPwUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj, String msg) {
				try {
					JSONArray ja = jobj.getJSONArray("data");
					// Clearing first keeps repeated opens from stacking old rows under new ones.
					bankAddList.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						ProvinceBean provine = new ProvinceBean();
						// BankAdd is an inner class, so a throwaway ProvinceBean serves only as
						// its outer instance.
						ProvinceBean.BankAdd pro = provine.new BankAdd();
						pro.setCode(jo.getString("code"));
						pro.setDescription(jo.getString("bankname"));
						bankAddList.add(pro);
					}
					initBankListView(listView);
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			@Override
			public void businessInvalid(JSONObject jobj, int code, String msg) {	
			}
		});
	}

	/**
	 * Caches the row TextView in a ViewHolder2 tag so reused rows skip findViewById. getItem
	 * returns the description string and getItemId returns the position.
	 */
	private void initBankListView(final ListView listView) {
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder2 holder;
				if (convertView == null) {
					holder = new ViewHolder2();
					convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
					holder.address_item = (TextView) convertView.findViewById(R.id.address_items);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder2) convertView.getTag();
				}
				// 根据位置得到相应的对象
				ProvinceBean.BankAdd county = bankAddList.get(position);
				// 根据对象得到相应的控件设置要显示的内容
				holder.address_item.setText(county.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// 根据位置得到相应的对象
				ProvinceBean.BankAdd county = bankAddList.get(position);
				return county.getDescription();
			}

			@Override
			public int getCount() {
				return bankAddList.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped row sets the branch code sent on submit and the text shown on screen.
				org_codes = bankAddList.get(position).getCode();
				bk_adddetail.setText(bankAddList.get(position).getDescription());
				dialog2.dismiss();
			}
		});
	}
	//省
	protected void showProvincePop() {
		View view = LayoutInflater.from(act).inflate(R.layout.activity_privince, null);
		dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(true);//让弹框在点击屏幕四周消失
		dialog.show();
		dialog.setContentView(view);
		//初始化组件，找到ListView
		ListView listView = (ListView) view.findViewById(R.id.province_listview);
		//请求数据
		getProvince(listView);
	}
	//省
	private void getProvince(final ListView listView) {
		Map<String, String> map = new HashMap<String, String>();
		// The fixed key is encrypted like any other parameter before being sent.
		String redis = RSAUtils.encryptData("dictBankProvince", act);
		map.put("redis", redis);
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getCardProvinceUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj, String msg) {
				try {
					JSONArray ja = jobj.getJSONArray("data");
					proList.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						ProvinceBean provine = new ProvinceBean();
						// "province" is the code later sent to the county query and on submit,
						// while "description" is the shown name.
						provine.setProvince(jo.getString("province"));
						provine.setDescription(jo.getString("description"));
						proList.add(provine);
					}
					initListView(listView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void businessInvalid(JSONObject jobj, int code, String msg) {
				
			}
		});
	}

	/**
	 * Same holder pattern as the branch list, backed by proList.
	 */
	private void initListView(ListView listView) {
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
					holder.address_item = (TextView) convertView.findViewById(R.id.address_items);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// 根据位置得到相应的对象
				ProvinceBean province = proList.get(position);
				// 根据对象得到相应的控件设置要显示的内容
				holder.address_item.setText(province.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// 根据位置得到相应的对象
				ProvinceBean p = proList.get(position);
				return p.getDescription();
			}

			@Override
			public int getCount() {
				return proList.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A province tap records the name and code but leaves the province dialog open.
				// The county dialog opens on top of it. The old county belongs to the old
				// province, so it is dropped until a county of this one is tapped.
				provinceName = proList.get(position).getDescription();
				provinceCode = proList.get(position).getProvince();
				countyCode = null;
				showCountyPop();
			}
		});
	}

	/**
	 * Opens above the still-visible province dialog. Its list fills from getCounty.
	 */
	protected void showCountyPop() {
		View view = LayoutInflater.from(act).inflate(R.layout.activity_privince, null);
		dialog1 = new AlertDialog.Builder(act).create();
		dialog1.setCancelable(true);//让弹框在点击屏幕四周消失
		dialog1.show();
		dialog1.setContentView(view);
		//初始化组件，找到ListView
		ListView listView = (ListView) view.findViewById(R.id.province_listview);
		//请求数据
		getCounty(listView);
	}
	//县
	private void getCounty(final ListView listView) {
		Map<String, String> map = new HashMap<String, String>();
		// provinceCode was set by the province tap just before this dialog opened, so the counties
		// match that province.
		String province = RSAUtils.encryptData(provinceCode, act);
		map.put("province", province);
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBkCityPwUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj, String msg) {
				try {
					JSONArray ja = jobj.getJSONArray("data");
					couList.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						ProvinceBean provine = new ProvinceBean();
						// County is an inner class of City, which is an inner class of
						// ProvinceBean, so both outer instances must exist before it can be made.
						ProvinceBean.City city = provine.new City();
						ProvinceBean.City.County county = city.new County();
						// The server's "id" becomes the county code used for the branch query and
						// on submit.
						county.setCounty(jo.getString("id"));
						county.setDescription(jo.getString("description"));
						couList.add(county);
					}
					initCountyListView(listView);
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			@Override
			public void businessInvalid(JSONObject jobj, int code, String msg) {
				
			}
		});
	}

	/**
	 * Same holder pattern, backed by couList.
	 */
	private void initCountyListView(ListView listView) {
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder1 holder;
				if (convertView == null) {
					holder = new ViewHolder1();
					convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
					holder.address_item = (TextView) convertView.findViewById(R.id.address_items);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder1) convertView.getTag();
				}
				// 根据位置得到相应的对象
				ProvinceBean.City.County county = couList.get(position);
				// 根据对象得到相应的控件设置要显示的内容
				holder.address_item.setText(county.getDescription());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// 根据位置得到相应的对象
				ProvinceBean.City.County county = couList.get(position);
				return county.getDescription();
			}

			@Override
			public int getCount() {
				return couList.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For province "A" and county "B" this gives "AB" with no separator, whereas the
				// card details show "A B".
				address = provinceName + couList.get(position).getDescription();
				countyCode = couList.get(position).getCounty();
				// The county tap closes both stacked pickers at once.
				dialog.dismiss();
				dialog1.dismiss();
				bk_address.setText(address);
				// The old branch is cleared because it belonged to the previous county.
				bk_adddetail.setText("");
				org_codes = null;
			}
		});
	}

	/**
	 * Loads the card's current values and codes by recid.
	 */
	private void getBkInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("recid", RSAUtils.encryptData(recid, act));
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBanDCardDataUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj, String msg) {
				try {
					// getString throws JSONException when a key is missing, and the catch skips
					// everything after it. For example, with no "org_code" the codes above are set
					// but none of the four fields is filled.
					JSONObject jo = jobj.getJSONObject("data");
					String account = jo.getString("account");
					String bankname = jo.getString("bankname");
					String provincename = jo.getString("provincename");
					String countyname = jo.getString("countyname");
					String subbankname = jo.getString("subbankname");
					bankcode = jo.getString("bankcode");
					provinceCode = jo.getString("province");
					countyCode = jo.getString("county");
					org_codes = jo.getString("org_code");
					bk_number.setText(account);
					bk_hang.setText(bankname);
					bk_address.setText(provincename+" "+countyname);
					bk_adddetail.setText(subbankname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			@Override
			public void businessInvalid(JSONObject jobj, int code, String msg) {
				
			}
		});
	}

	private void getUserInfo() {
		// An empty map is sent, so the request carries no parameters of its own.
		Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getUserDataUrl);
		request.handleResult(new CustomHttpRequest.DealJsonInterface() {
			@Override
			public void dealJsonImpl(JSONObject jobj, String msg) {
				try {
					// The same failure rule applies: a missing "realname" leaves both fields
					// blank.
					JSONObject jo = jobj.getJSONObject("data");
					String name = jo.getString("realname");
					String idcard = jo.getString("idcard");
					bk_name.setText(name);
					bk_idcard.setText(idcard);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void businessInvalid(JSONObject jobj, int code, String msg) {
				
			}
		});
	}

	/**
	 * Three holders with the same shape, one per adapter. Each getView casts its tag back to its
	 * own holder type.
	 */
	private class ViewHolder {
		TextView address_item;
	}
	private class ViewHolder1 {
		TextView address_item;
	}
	private class ViewHolder2 {
		TextView address_item;
	}
	//开通成功
	private void showSuccessPop() {
		View popSuccessView = LayoutInflater.from(act).inflate(R.layout.withdrawalsuccesspop, null);
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(false);//点击外部不能dismiss
		dialog.show();
		dialog.getWindow().setContentView(popSuccessView);
		TextView pop_success = (TextView) popSuccessView.findViewById(R.id.popwtd_success);
		Button pop_totalAccount = (Button) popSuccessView.findViewById(R.id.popwtd_totalAccount);
		Button pop_nowInvest = (Button) popSuccessView.findViewById(R.id.popwtd_accountDetail);
		TextView pop_txt= (TextView) popSuccessView.findViewById(R.id.getetete);
		pop_txt.setText("兴业银行存管系统开通成功！");
		pop_totalAccount.setText("我的账户");
		pop_nowInvest.setText("去充值");
		pop_success.setTypeface(icon);
		pop_totalAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes the flag synchronously before LoadingData starts the move to
				// HomeActivity.
				sp.edit().putBoolean("jump", true).commit();//点击记录为true
				LoadingData.showLoadingDig(act, HomeActivity.class);
				// Only the popup is dismissed here. This screen is not finished on this path.
				dialog.dismiss();			
			}
		});
		pop_nowInvest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RechargeActivity is started, then the popup and this screen close.
				UpDataBankCard.this.startActivity(new Intent(act,RechargeActivity.class));
				dialog.dismiss();		
				UpDataBankCard.this.finish();
			}
		});
	}

}
