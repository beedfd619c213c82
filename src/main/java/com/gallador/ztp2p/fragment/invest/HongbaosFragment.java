/*
 * Lists a user's coupons of types 1 and 2 in a ListView. onCreate sets up the shared lists and
 * preferences, and onCreateView empties the lists and calls initData, which posts the request from
 * a new thread. The response reaches parseJsonData, which appends one CouponBean per entry of
 * data.info and then installs a fresh adapter through listViewDeeal. The adapter and the click
 * listener both read listItems by position, and status 1 rows get their own background, text
 * colours and icon visibility. A failed request shows the callback's message as a toast.
 */
package com.gallador.ztp2p.fragment.invest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.CouponBean;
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

/**
 * 红包
 */
public class HongbaosFragment extends Fragment {

    /**
     * Found again in each onCreateView; parseJsonData and listViewDeeal use whichever ListView was
     * found last.
     */
    private ListView listView;
    /**
     * Captured in onCreate and used as the Context for the request header, the encrypted values,
     * toasts and the row inflater.
     */
    private Activity act;
    /**
     * Icon font loaded from ConstantUtils.iconPath; getView applies it to span6 and span5_5 on
     * every bind.
     */
    private Typeface icon;
    /**
     * Holds the holder of the row most recently bound in getView. The click listener reads the
     * tapped row's own holder from its tag.
     */
    private ViewHolder viewHolder;
    /**
     * Coupons in the order the server sent them; a ListView position is the index into this list.
     */
    private List<CouponBean> listItems;
    private List<Boolean> index;
    private int selectIndex;
    /**
     * The "info" preferences file; initData reads its "token" entry for each request.
     */
    private SharedPreferences sp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        //实例化
        icon = Typeface.createFromAsset(getActivity().getAssets(), ConstantUtils.iconPath);
        sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        listItems = new ArrayList<CouponBean>();
        index = new ArrayList<Boolean>();
        selectIndex = -1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; the returned view is what the fragment shows.
        View view = inflater.inflate(R.layout.hongbao_listview, container, false);

        //获取控件-----------------------------------------------------------------------------------
        listView = (ListView) view.findViewById(R.id.coupons_listView);   //listView

        // The view can be made again for the same fragment: the coupons are loaded into empty lists.
        listItems.clear();
        index.clear();
        // initData returns at once, so the new ListView has no adapter until parseJsonData calls
        // listViewDeeal.
        initData();


        return view;
    }

    /**
     * Builds the request map on the calling thread, then does the login check and the POST on a
     * worker thread so onCreateView does not wait.
     */
    private void initData() {

        final String url = ConstantUtils.couponUrl;

        //请求头
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // The coupon types "1,2" pass through RSAUtils.encryptData and sit beside the header
        // entries from MyUtils.getRequestHead.
        map.put("coupontype", RSAUtils.encryptData("1,2",act));


        // Each initData call builds its own map, so two runs never share token or type entries.
        new Thread() {
            @Override
            public void run() {

                try {
                    // A true result runs autoLogin first; apart from that the two branches send
                    // the same request with the same callbacks.
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        // The token is read only after autoLogin has returned, so the request
                        // carries whatever token is stored at that moment; getString gives null if
                        // none is stored.
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        HttpPostUtils.httpUtilsByPost(map, url, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The response body string goes to parseJsonData unchanged.
                                parseJsonData(responseInfo.result);

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                MyUtils.showToast(act, msg);
                            }
                        });
                    } else {
                        // No autoLogin on this branch: the stored token is sent as it is.
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        HttpPostUtils.httpUtilsByPost(map, url, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                parseJsonData(responseInfo.result);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                MyUtils.showToast(act, msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from checkTime, autoLogin, encryptData or starting the request
                    // ends the thread here, with no request and no toast.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Expects {"data":{"info":[...]}}, where each element holds every key read below and status
     * and coupontype are ints.
     */
    private void parseJsonData(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            System.out.println(jsonObject);
            // A missing "data" or "info", or a missing or mistyped field in any element, throws
            // JSONException. Beans added before that element stay in listItems, but listViewDeeal
            // is not reached, so the list is not refreshed.
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray info = data.getJSONArray("info");
            // For an empty info array nothing is added, and an adapter with zero rows is still
            // set.
            for (int i = 0; i < info.length(); i++) {
                JSONObject jo = info.getJSONObject(i);
                CouponBean bean = new CouponBean();
                bean.setTypename(jo.getString("typename"));
                bean.setAmount(jo.getString("amount"));
                bean.setCouponname(jo.getString("couponname"));
                bean.setStatusname(jo.getString("statusname"));
                bean.setSdate(jo.getString("sdate"));
                bean.setEdate(jo.getString("edate"));
                bean.setRecid(jo.getString("recid"));
                bean.setStatus(jo.getInt("status"));
                bean.setDescription(jo.getString("description"));
                bean.setYmate(jo.getString("ymate"));
                bean.setCtime(jo.getString("ctime"));
                bean.setCoupontype(jo.getInt("coupontype"));

                listItems.add(bean);
            }
            // Adds one false for each item in listItems, counting every item the list holds at
            // this point.
            for(int i = 0; i<listItems.size(); i++){
                index.add(false);
            }
            // The adapter is installed only after every element is added, so the whole parsed set
            // appears at once.
            listViewDeeal();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the adapter and click listener on each call. The adapter reads listItems directly,
     * so its count is the list's size whenever the ListView asks.
     */
    private void listViewDeeal() {
        listView.setAdapter(new BaseAdapter() {
            private LayoutInflater minflate = (LayoutInflater) act.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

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
                // The row id is just the position, so an id does not stay with a coupon if the
                // order changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A null convertView gets a new coupons_item row with its holder stored as the
                // tag. A recycled row takes its holder back from the tag, so findViewById runs
                // once per inflated row.
                if (convertView == null) {
                    // Inflated with a null parent, so the item root's layout_ attributes are not
                    // resolved against the ListView.
                    convertView = minflate.inflate(R.layout.coupons_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.coupon_span1 = (TextView) convertView.findViewById(R.id.coupons_span1);
                    viewHolder.coupon_span2 = (TextView) convertView.findViewById(R.id.coupons_span2);
                    viewHolder.coupon_span3 = (TextView) convertView.findViewById(R.id.coupons_span3);
                    viewHolder.coupon_span4 = (TextView) convertView.findViewById(R.id.coupons_span4);
                    viewHolder.coupon_span5 = (TextView) convertView.findViewById(R.id.coupons_span5);
                    viewHolder.coupons_span5_5 = (TextView) convertView.findViewById(R.id.coupons_span5_5);
                    viewHolder.coupon_span6 = (TextView) convertView.findViewById(R.id.coupons_span6);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Only status 1 swaps span5 for span5_5 (the layout's colours are status 1's). Other
                // rows show span5 again, as an inflated row does, where a recycled row had hidden it.
                int state = listItems.get(position).getStatus();
                // Both icon views get the icon font on every bind, whatever the status.
                viewHolder.coupon_span6.setTypeface(icon);
                viewHolder.coupons_span5_5.setTypeface(icon);
                // Status 1 sets a fixed background, shows span5_5 in place of span5 and span6, and
                // recolours the four text fields.
                if (state == 1) {
                    convertView.setBackgroundColor(0xfff45656);
                    viewHolder.coupon_span5.setVisibility(View.GONE);
                    viewHolder.coupons_span5_5.setVisibility(View.VISIBLE);
                    viewHolder.coupon_span6.setVisibility(View.GONE);
                    viewHolder.coupon_span1.setTextColor(0xffffffff);
                    viewHolder.coupon_span2.setTextColor(0xfffff268);
                    viewHolder.coupon_span3.setTextColor(0xffffbbbb);
                    viewHolder.coupon_span4.setTextColor(0xffffbbbb);
                } else {
                    viewHolder.coupon_span5.setVisibility(View.VISIBLE);
                }
                // The four text fields are filled for every row, whatever the status.
                viewHolder.coupon_span1.setText(listItems.get(position).getTypename());
                // The amount string is used as received; for example, amount "50" shows as "¥50元".
                viewHolder.coupon_span2.setText("¥" + listItems.get(position).getAmount() + "元");
                viewHolder.coupon_span3.setText(listItems.get(position).getDescription());
                // With sdate S and edate E this reads "有效期：S - E".
                viewHolder.coupon_span4.setText("有效期：" + listItems.get(position).getSdate() + " - "
                        + listItems.get(position).getEdate());

                return convertView;
            }
        });
        // Only rows with status 1 or 2 react to a tap; other rows do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int state = listItems.get(position).getStatus();
                // For status 1, getView has already shown span5_5 and hidden span6, so a tap
                // changes what is shown only on status 2 rows.
                if (state == 1 || state == 2) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.coupons_span5_5.setVisibility(View.VISIBLE);
                    holder.coupon_span6.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the seven TextViews of one coupons_item row, so getView and the click listener reach
     * them without findViewById. There is one holder per inflated row.
     */
    public class ViewHolder{
        TextView coupon_span1;
        TextView coupon_span2;
        TextView coupon_span3;
        TextView coupon_span4;
        TextView coupon_span5;
        TextView coupon_span6;
        TextView coupons_span5_5;
    }
}
