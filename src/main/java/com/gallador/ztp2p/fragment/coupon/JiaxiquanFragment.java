/*
 * Shows a paged list of coupons fetched from ConstantUtils.couponUrl and lets the user submit one
 * through a pay-password popup. getData sends an encrypted page request and appends each returned
 * item to listItems, which MyAdapter renders, coloured by each coupon's status. Pull-to-refresh
 * restarts at page 1, and stopping the scroll at the last row requests the next page while the
 * server's curpage is below its tpage. showDealPassword collects a password of at least six
 * characters, stores it in the shared password field and calls postData, which submits it with the
 * coupon's recid and reloads the list on success.
 */
package com.gallador.ztp2p.fragment.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Holds the paging state and loaded rows across refreshes, scroll-triggered loads and the submit
 * flow, all of which feed the same adapter.
 */
public class JiaxiquanFragment extends Fragment{
    private MyAdapter myAdapter;
    /**
     * Page number the server last reported; only the scroll listener reads it, to decide whether
     * another page exists.
     */
    private int curpage;
    /**
     * Page count from the server's "tpage" field. Both values stay 0 until the first reply, so an
     * early scroll to the end only shows the end-of-list toast.
     */
    private int totalPage;
    /**
     * Page requested by the next getData call. It is reset to 1 on each view creation and refresh,
     * and raised by one per scroll-triggered load.
     */
    private int index = 1;
    private List<CouponBean> listItems;
    private Typeface icon;
    private Activity act;
    private ListView listView;
    /**
     * Set by the password popup just before postData runs, and read there, so postData must only
     * follow onInputFinish.
     */
    private String password;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        // Opened here but not read anywhere else in this class.
        sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        // Icon font from assets, applied to the popup's cancel text so its glyph renders.
        icon = Typeface.createFromAsset(act.getAssets(), ConstantUtils.iconPath);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // A new list is created with each view, and the page set back to 1, so each onCreateView
        // starts from an empty list and page 1 before the first load.
        listItems = new ArrayList<CouponBean>();
        index = 1;
        View view = inflater.inflate(R.layout.hongbao_listview,container,false);
        listView = (ListView) view.findViewById(R.id.coupons_listView);
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.fragment_pulldown_coupon_Hongbao);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The reload runs 1.5 seconds after the pull begins. refreshComplete hides the
                // header then, without waiting for the network reply, which arrives later through
                // getData's callback.
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh restarts from page 1 and empties the list, because getData
                        // only appends; the list is told at once, as it may lay out before the reply.
                        index = 1;
                        listItems.clear();
                        myAdapter.notifyDataSetChanged();
                        getData();
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull start only when the list is scrolled to its top, so an ordinary
                // upward scroll is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // Ties the header's last-updated time to this fragment instance.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        initListView();
        getData();
        return view;
    }
    private void initListView() {
         myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //scrollState表示滑动的状态
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acts only once scrolling stops, so one fling triggers at most one page request
                // rather than one per scroll event.
                if (scrollState==SCROLL_STATE_IDLE) {
                    // True when the last loaded row is visible. With 8 rows loaded, that is
                    // position 7.
                    if (listView.getLastVisiblePosition()==listItems.size()-1) {
                        // Example: the server says curpage 2 and tpage 3, so index goes from 2 to
                        // 3 and page 3 is requested. Once curpage equals tpage, the toast appears
                        // instead.
                        if(curpage<totalPage) {
                            index++;
                            getData();
                        }else{
                            MyUtils.showToast(act, "已到最后");
                        }
                    }
                }
            }
            //firstVisibleItem第一个可见的item的位置，visibleItemCount当前页面可以看到的item的总数
            //totalItemCount总共item的总数
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    /**
     * Requests page "index" and appends its coupons. It never clears the list, so callers that
     * want a fresh list clear it first, as the refresh does.
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        // Each parameter, including fixed values such as page size 8, is RSA-encrypted
        // individually through RSAUtils with this activity before sending.
        map.put("coupontype", RSAUtils.encryptData("3", act));
        map.put("pagesize", RSAUtils.encryptData("8", act));
        map.put("curpage", RSAUtils.encryptData(""+ index, act));
        map.put("paginate",RSAUtils.encryptData("1", act));
        CustomHttpRequest request = new CustomHttpRequest(map, act,
                ConstantUtils.couponUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject jobj, String dataStr) {
                try {
                    // Expects a reply shaped as data.page{curpage,tpage} plus a data.info array. A
                    // missing key throws JSONException, which is only printed. In that case the
                    // page counters may already be updated while no rows are added.
                    JSONObject data = jobj.getJSONObject("data");
                    JSONObject page = data.getJSONObject("page");
                    // The page number comes from the reply, not from index, so the scroll check
                    // follows what the server actually returned.
                    curpage = page.getInt("curpage");
                    totalPage = page.getInt("tpage");
                    JSONArray jArray = data.getJSONArray("info");
                    // Every field is read with the strict getString/getInt, so one item lacking a
                    // key stops the loop. Items parsed before it stay in the list, and the adapter
                    // is not notified.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject item = jArray.getJSONObject(i);
                        CouponBean coupon = new CouponBean();
                        coupon.setTypename(item.getString("typename"));
                        coupon.setAmount(item.getString("amount"));
                        coupon.setCouponname(item.getString("couponname"));
                        coupon.setStatusname(item.getString("statusname"));
                        coupon.setSdate(item.getString("sdate"));
                        coupon.setEdate(item.getString("edate"));
                        coupon.setRecid(item.getString("recid"));
                        coupon.setStatus(item.getInt("status"));
                        coupon.setDescription(item.getString("description"));
                        coupon.setYmate(item.getString("ymate"));
                        coupon.setCtime(item.getString("ctime"));
                        coupon.setCoupontype(item.getInt("coupontype"));
                        listItems.add(coupon);
                    }
                    // Redraws the list after the whole page is appended, not once per item.
                    myAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Business errors from the coupon query are ignored, so the list simply stays as it
            // was.
            @Override
            public void businessInvalid(JSONObject jobj, int code,
                                        String appErrorMsg) {

            }
        });
    }
    /**
     * Builds a focusable, centred popup for the pay password. The recid is captured by the input
     * listener and passed on to postData once input is accepted.
     */
    private void showDealPassword(final String recid) {
        RelativeLayout popShowView = (RelativeLayout) LayoutInflater.from(act).inflate(
                R.layout.activity_withdrawaldealpassword, null);
        // The final true makes the popup focusable at creation, so the password grid can take
        // keyboard input.
        final PopupWindow dialog = new PopupWindow(popShowView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dialog.setFocusable(true);
        dialog.setInputMethodMode(3);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final TextView wtd_cancel = (TextView) popShowView.findViewById(R.id.wtd_cancel);
        wtd_cancel.setTypeface(icon);
        wtd_cancel.setTextColor(Color.BLACK);
        final GridPasswordView gridPasswordView = (GridPasswordView) popShowView.findViewById(R.id.gpv_wtd_normal);
        Button forgetPassword = (Button) popShowView.findViewById(R.id.wtd_password);
        wtd_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }
            @Override
            public void onInputFinish(String psw) {
                // Input shorter than six characters shows an error toast and leaves the popup
                // open. Accepted input closes the popup before the request is sent.
                if (psw != null && psw.length() >= 6) {
                    password = psw;
                    dialog.dismiss();
                    postData(recid);
                } else {
                    MyUtils.showToast(act, "交易密码错误，请重新输入");
                    gridPasswordView.destroyDrawingCache();
                }
            }
        });
        // The forgotten-password button does not submit. It opens the pay-password update screen.
        forgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, UpdatePayPasswordActivity.class);
                startActivity(intent);
            }
        });
        // Together with the non-null background drawable on the next line, this lets a touch
        // outside the popup close it.
        dialog.setOutsideTouchable(true);
        dialog.setBackgroundDrawable(new BitmapDrawable());
        dialog.showAtLocation(popShowView, Gravity.CENTER, 0, 0);
    }

    /**
     * Submits the chosen coupon. The password stored by the popup passes through MD5Utils.encode
     * first and then RSA encryption, and the coupon id is RSA-encrypted on its own.
     */
    private void postData(String recid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("passwd", RSAUtils.encryptData(MD5Utils.encode(password), act));
        map.put("couponid", RSAUtils.encryptData(recid, act));
        CustomHttpRequest request = new CustomHttpRequest(map, act,
                ConstantUtils.redEnvelopeExchange, true, true, false);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject jobj, String dataStr) {
                MyUtils.showToast(act, "兑换成功，请留意您的账户余额");
                // Reloads after success so the new status shows. getData appends to the current
                // listItems and leaves index unchanged.
                getData();
            }

            @Override
            public void businessInvalid(JSONObject jobj, int code,
                                        String appErrorMsg) {
                // Any business-level failure from this call gets the same password-error toast,
                // whatever code the server returned.
                MyUtils.showToast(act, "交易密码错误，请重新兑换");
            }
        });
    }
    /**
     * Renders listItems directly, so callers must call notifyDataSetChanged after each change to
     * the list for the ListView to stay in step.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater minflate;

        public MyAdapter() {
            minflate = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Uses the row position as the id, because the server's recid is a string.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the five fields only for new rows. Recycled rows reuse the
            // ViewHolder stored in the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = minflate.inflate(R.layout.coupon_item, null);
                viewHolder = new ViewHolder();
                viewHolder.roundRect = (LinearLayout) convertView.findViewById(R.id.roundRect);
                viewHolder.coupon_span1 = (TextView) convertView.findViewById(R.id.coupon_span1);
                viewHolder.coupon_span2 = (TextView) convertView.findViewById(R.id.coupon_span2);
                viewHolder.coupon_span3 = (TextView) convertView.findViewById(R.id.coupon_span3);
                viewHolder.coupon_span4 = (TextView) convertView.findViewById(R.id.coupon_span4);
                viewHolder.coupon_span5 = (TextView) convertView.findViewById(R.id.coupon_span5);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.coupon_span1.setText(listItems.get(position).getTypename());
            // Builds the amount text, for example amount "50" becomes "¥50元".
            viewHolder.coupon_span2.setText("¥" + listItems.get(position).getAmount()+"元");
            viewHolder.coupon_span3.setText(listItems.get(position).getDescription());
            viewHolder.coupon_span4.setText("有效期：" + listItems.get(position).getSdate() + " - " + listItems.get(position).getEdate());
            viewHolder.coupon_span5.setText(listItems.get(position).getStatusname());

            int status = listItems.get(position).getStatus();
            // Statuses 1 and 2 share the "shape" background, 3 and 4 share "shape_used", and 5
            // uses "shape_expired". Any other status sets no colours, so a recycled row keeps the
            // style of whatever item it showed before.
            switch (status) {
                case 1:
                case 2:
                    viewHolder.roundRect.setBackgroundResource(R.drawable.shape);
                    viewHolder.coupon_span1.setTextColor(Color.WHITE);
                    viewHolder.coupon_span2.setTextColor(0xFFFFF268);
                    viewHolder.coupon_span3.setTextColor(0xFFFFBBBB);
                    viewHolder.coupon_span4.setTextColor(0xFFFFBBBB);
                    viewHolder.coupon_span5.setTextColor(Color.WHITE);
                    break;
                case 3:
                case 4:
                    viewHolder.roundRect.setBackgroundResource(R.drawable.shape_used);
                    viewHolder.coupon_span1.setTextColor(0xFFD59B9B);
                    viewHolder.coupon_span2.setTextColor(0xFFD59B9B);
                    viewHolder.coupon_span3.setTextColor(0xFFD59B9B);
                    viewHolder.coupon_span4.setTextColor(0xFFD59B9B);
                    viewHolder.coupon_span5.setTextColor(0xFFD59B9B);
                    break;
                case 5:
                    viewHolder.roundRect.setBackgroundResource(R.drawable.shape_expired);
                    viewHolder.coupon_span1.setTextColor(0xFF949FAE);
                    viewHolder.coupon_span2.setTextColor(0xFF949FAE);
                    viewHolder.coupon_span3.setTextColor(0xFF949FAE);
                    viewHolder.coupon_span4.setTextColor(0xFF949FAE);
                    viewHolder.coupon_span5.setTextColor(0xFF949FAE);
                    break;
            }
            return convertView;
        }

    }

    /**
     * Row cache attached through setTag. One holder is created per inflated row, not per item.
     */
    public class ViewHolder {
        LinearLayout roundRect;
        TextView coupon_span1;
        TextView coupon_span2;
        TextView coupon_span3;
        TextView coupon_span4;
        TextView coupon_span5;
    }
}
