/*
 * Lists a user's type 3 coupons in a ListView. onCreateView empties listItems and calls initData,
 * and a worker thread then posts the request. parseJsonData appends one CouponBean per entry of
 * data.info before listViewDeeal installs a new adapter. Each row shows the type name, a
 * "+"-prefixed amount, the description, the validity range and the status name, with no per-status
 * styling and no tap handling. A failed request shows the callback's message as a toast, and a
 * parse error only prints a stack trace.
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
 * 加息券
 */
public class JiaxiquansFragment extends Fragment {

    /**
     * Found again in each onCreateView; listViewDeeal sets its adapter on whichever ListView was
     * found last.
     */
    private ListView listView;
    private Activity act;
    private Typeface icon;
    /**
     * Filled only by parseJsonData and appended to on each parse; emptied when the view is made.
     */
    private List<CouponBean> listItems;
    /**
     * The "info" preferences file; the request's token entry is read from here.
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

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the same hongbao_listview layout and coupons_listView id as the type 1 and 2 list.
        View view = inflater.inflate(R.layout.hongbao_listview, container, false);

        //获取控件-----------------------------------------------------------------------------------
        listView = (ListView) view.findViewById(R.id.coupons_listView);   //listView

        // The view can be made again for the same fragment: the coupons are loaded into an empty list.
        listItems.clear();
        // Returns at once; the ListView has no adapter until the response is parsed.
        initData();

        return view;
    }

    /**
     * The map is built on the calling thread, while the login check and the POST run on a new
     * thread so onCreateView does not wait.
     */
    private void initData() {

        final String url = ConstantUtils.couponUrl;

        //请求头
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // The coupon type "3" passes through RSAUtils.encryptData and sits beside the header
        // entries from MyUtils.getRequestHead.
        map.put("coupontype", RSAUtils.encryptData("3", act));


        // Each initData call builds its own map, so runs never share token or type entries.
        new Thread() {
            @Override
            public void run() {

                try {
                    // A true result runs autoLogin before the token is read; otherwise both
                    // branches send the same request with the same callbacks.
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        // Reading the token after autoLogin returns makes the request carry
                        // whatever token is stored then; getString gives null if none is stored.
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        HttpPostUtils.httpUtilsByPost(map, url, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                parseJsonData(responseInfo.result);

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // The message goes to a toast, and listItems and the list are left
                                // as they were.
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
                    // An exception before the request starts ends the thread here, with no request
                    // and no toast.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Expects {"data":{"info":[...]}}, where each element holds every key read below and status
     * and coupontype are ints.
     */
    private void parseJsonData(String string){
        try {
            JSONObject jsonObject = new JSONObject(string);
            System.out.println(jsonObject);
            JSONObject data = jsonObject.getJSONObject("data");
            // A missing key or wrong type throws JSONException partway through the loop. Earlier
            // beans stay in listItems, but listViewDeeal is skipped, so the screen keeps its old
            // adapter or none.
            JSONArray info = data.getJSONArray("info");
            for(int i = 0; i < info.length(); i++){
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

                // Appended to the list, which onCreateView empties before the request.
                listItems.add(bean);
            }
            // Reached only after every element parses; an empty info array still sets an adapter
            // with zero rows.
            listViewDeeal();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a fresh adapter on each call. It reads listItems directly, so its count follows the
     * list's current size.
     */
    private void listViewDeeal(){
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
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A holder per bind, taken from the recycled row's tag or made with a new row.
                ViewHolder viewHolder;
                if (convertView == null) {
                    // Inflated with a null parent; the new row's holder goes into its tag, so
                    // recycled rows skip the findViewById calls.
                    convertView = minflate.inflate(R.layout.coupons_item, null);
                    viewHolder = new ViewHolder();

                    viewHolder.coupon_span1 = (TextView) convertView.findViewById(R.id.coupons_span1);
                    viewHolder.coupon_span2 = (TextView) convertView.findViewById(R.id.coupons_span2);
                    viewHolder.coupon_span3 = (TextView) convertView.findViewById(R.id.coupons_span3);
                    viewHolder.coupon_span4 = (TextView) convertView.findViewById(R.id.coupons_span4);
                    viewHolder.coupon_span5 = (TextView) convertView.findViewById(R.id.coupons_span5);
                    viewHolder.coupon_span6 = (TextView) convertView.findViewById(R.id.coupons_span6);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Every field is set on every bind, so a recycled row never shows a previous
                // coupon's text.
                viewHolder.coupon_span1.setText(listItems.get(position).getTypename());
                // The amount string is prefixed as received; for example, "2" shows as "+2".
                viewHolder.coupon_span2.setText("+"+listItems.get(position).getAmount());
                viewHolder.coupon_span3.setText(listItems.get(position).getDescription());
                // With sdate S and edate E this reads "有效期：S - E".
                viewHolder.coupon_span4.setText("有效期："+listItems.get(position).getSdate() + " - "
                        + listItems.get(position).getEdate());
                // The status is shown as the server's own status name text, not derived from the
                // numeric status.
                viewHolder.coupon_span5.setText(listItems.get(position).getStatusname());

                return convertView;
            }
        });
    }

    /**
     * Holds the six TextViews of one coupons_item row. It is stored as that row's tag, so
     * recycling reuses the lookups.
     */
    public class ViewHolder {
        TextView coupon_span1;
        TextView coupon_span2;
        TextView coupon_span3;
        TextView coupon_span4;
        TextView coupon_span5;
        TextView coupon_span6;
    }

}
