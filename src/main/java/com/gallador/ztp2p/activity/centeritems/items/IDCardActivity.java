/*
 * Manages the user's bank cards. The list is reloaded from the server in onStart, so it also
 * refreshes after returning from the add, update or complete-card screens. Tapping a card opens a
 * bottom dialog with unbind, update and cancel. Unbind asks for confirmation, then sends the
 * RSA-encrypted recid to the server and removes the row on success. Back and the cancel icon both
 * close the screen, and system back also writes the "jump" flag to the "info" preferences.
 */
package com.gallador.ztp2p.activity.centeritems.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.bankcard.AddBandCard;
import com.gallador.ztp2p.activity.centeritems.bankcard.SetDateBakCard;
import com.gallador.ztp2p.activity.centeritems.bankcard.UpDataBankCard;
import com.gallador.ztp2p.bean.BandCard;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.CustomHttpRequest.DealJsonInterface;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//银行卡管理
public class IDCardActivity extends Activity {

	private Typeface icon;
	private TextView bandCard_cancel, bandCard_addview;
	private ListView bandCardListView;
	/**
	 * Shared by the adapter, the click handlers and the network callbacks; list positions are the
	 * row positions of the ListView.
	 */
	private List<BandCard> bandCardList;
	private MyAdapter adapter;
	private Activity act;
	private LinearLayout bandCard_add;
	private SharedPreferences sp;
	private BitmapUtils bitmapUtils;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcard);
		act = this;
		icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
		bandCard_cancel = (TextView) findViewById(R.id.bandcard_cancel);
		bandCard_addview = (TextView) findViewById(R.id.bandcard_addview);
		bandCardListView = (ListView) findViewById(R.id.bandcard_listView);
		bandCard_add = (LinearLayout) findViewById(R.id.bandcard_add);
		bandCard_cancel.setTypeface(icon);
		bandCard_addview.setTypeface(icon);
		sp = getSharedPreferences("info", 0);
		bandCardList = new ArrayList<BandCard>();
		bandCard_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IDCardActivity.this.finish();

			}
		});
		// Bitmaps are cached on disk only; the memory cache is turned off.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(false);
		// Creates the adapter here in onCreate, because onStart, which runs next, calls
		// notifyDataSetChanged on it.
		listViewDeal();
		addBandCardClickResponse();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing first stops rows from doubling when onStart runs again after another screen
		// closes.
		bandCardList.clear();
		adapter.notifyDataSetChanged();
		getBankListData();
	}

	private void getBankListData() {
		final Map<String, String> map = new HashMap<String, String>();
		CustomHttpRequest request = new CustomHttpRequest(map, act,
				ConstantUtils.getBandcardListUrl);
		// Results arrive in DealJsonInterface. Success fills the list. businessInvalid is empty,
		// so a business error leaves the list empty with no message.
		request.handleResult(new DealJsonInterface() {

			@Override
			public void dealJsonImpl(JSONObject jsonObj, String message) {
				JSONObject dataJson;
				try {
					// Each element needs bankname, account, recid, logo and an int status; if any
					// one is missing, parsing stops there and only the cards read so far are
					// shown.
					JSONArray dataArray = jsonObj.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						dataJson = dataArray.getJSONObject(i);
						BandCard bean = new BandCard();
						bean.setBankname(dataJson.getString("bankname"));
						bean.setAccount(dataJson.getString("account"));
						bean.setRecid(dataJson.getString("recid"));
						bean.setStatus(dataJson.getInt("status"));
						bean.setLogo(dataJson.getString("logo"));
						bandCardList.add(bean);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSON error, so any partly parsed cards are still shown.
				adapter.notifyDataSetChanged();

			}

			@Override
			public void businessInvalid(JSONObject jsonObj, int code,
					String message) {

			}
		});
	}

	private void addBandCardClickResponse() {
		bandCard_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, AddBandCard.class);
				startActivity(intent);

			}
		});
	}

	private void listViewDeal() {
		adapter = new MyAdapter();
		bandCardListView.setAdapter(adapter);
		bandCardListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String account = bandCardList.get(position).getAccount();
				final String recid = bandCardList.get(position).getRecid();
				// The row position is passed along so that a later unbind can remove the same
				// entry from the list.
				showPopWindow(account, recid, position);

			}
		});

	}

	private void showPopWindow(String account, final String recid,
			final int position) {
		View view = LayoutInflater.from(act).inflate(
				R.layout.activity_bankcardmanager, null);
		// The dialog is shown before setContentView, because an AlertDialog builds its window
		// content during show(); the custom view set afterwards replaces that content.
		final Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		dialog.setContentView(view);
		TextView bankAccount = (TextView) view
				.findViewById(R.id.celect_bankcard);
		Button unbind = (Button) view.findViewById(R.id.unbind_bankcard);
		Button update = (Button) view.findViewById(R.id.update_bankcard);
		Button cancel = (Button) view.findViewById(R.id.cancel_bankcard);
		// Masks characters 4 to 14. Example: "1234567890123456789" becomes "1234 **** 6789".
		// A shorter account is masked from character 4 to its end.
		bankAccount.setText(account.replace(account.substring(4, Math.min(15, account.length())),
				" **** "));
		unbind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealBankUnbind(recid, position);
				dialog.dismiss();
			}

		});
		// Status picks the action: 0 opens UpDataBankCard to edit the card, and 1 opens
		// SetDateBakCard to complete it. Any other value keeps the button's layout text and gives
		// it no listener.
		int status = bandCardList.get(position).getStatus();
		if (status == 0) {
			update.setText("修改银行卡");
			update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, UpDataBankCard.class);
					intent.putExtra("recid", recid);
					startActivity(intent);
					dialog.dismiss();
				}
			});
		} else if (status == 1) {
			update.setText("完善银行卡");
			update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, SetDateBakCard.class);
					intent.putExtra("recid", recid);
					startActivity(intent);
					dialog.dismiss();
				}
			});
		}

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	protected void dealBankUnbind(final String recid, final int position) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);
		dialog.setCancelable(false);
		dialog.setTitle("提示");
		dialog.setMessage("确定解绑吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				Map<String, String> map = new HashMap<String, String>();
				// Only the recid goes to the server, encrypted with RSAUtils for this context; the
				// card number is not sent.
				map.put("recid", RSAUtils.encryptData(recid, act));
				CustomHttpRequest request = new CustomHttpRequest(map, act,
						ConstantUtils.unbindBanDCardUrl);
				request.handleResult(new DealJsonInterface() {

					@Override
					public void dealJsonImpl(JSONObject jsonObj, String message) {
						// The local row is removed only after the server reports success, using
						// the position saved when the row was tapped.
						bandCardList.remove(position);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}

					@Override
					public void businessInvalid(JSONObject jsonObj, int code,
							String message) {

						// On a business error the confirm dialog closes and the list stays as it
						// was.
						dialog.dismiss();

					}
				});

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return bandCardList.size();
		}

		public Object getItem(int position) {
			return bandCardList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are just positions, because the cards have no numeric id here.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Uses the ViewHolder pattern: new rows are inflated once and tagged with their
			// holder, and recycled rows reuse it without calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(act).inflate(
						R.layout.idcarditem, null);
				holder.idcarditem_name = (TextView) convertView
						.findViewById(R.id.idcarditem_name);
				holder.idcarditem_textview = (TextView) convertView
						.findViewById(R.id.idcarditem_textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BandCard bean = bandCardList.get(position);
			holder.idcarditem_name.setText(bean.getBankname());
			// Same masking as the dialog.
			holder.idcarditem_textview.setText(bean.getAccount().replace(
					bean.getAccount().substring(4, Math.min(15, bean.getAccount().length())), " **** "));
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView idcarditem_name, idcarditem_textview;
	}

	public void onBackPressed() {
		// Only system back writes the flag; the cancel icon at the top closes the screen without
		// it.
		sp.edit().putBoolean("jump", true).commit();
		IDCardActivity.this.finish();
	}

}
