/*
 * Lets the user pick one coupon for an investment and hands the choice back to the launching
 * screen. On create it reads the purchase amount from the intent and starts a background request
 * for the user's coupons. The response is parsed into listItems, which then gets an adapter and a
 * tap listener. A tap on a usable coupon stores its position, amount and id in fields that the tap
 * handler, the adapter and the confirm button share, and the adapter redraws to show a check mark.
 * The confirm button returns the stored amount and id as result extras, or "0" for both when
 * nothing was chosen.
 */
package com.gallador.ztp2p.activity.invest;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.CouponBean;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即投资-->选择优惠券页面
 */
public class CouponsActivity extends Activity {

    /**
     * ViewUtils.inject in onCreate fills these views, so they are null before that call.
     */
    @ViewInject(R.id.coupons_listView)
    private ListView listView;
    @ViewInject(R.id.coupons_sure)
    private Button coupons_sure;
    @ViewInject(R.id.coupon_BackImage)
    private TextView coupon_BackImage;
    private SharedPreferences sp;
    private Myadapter myadapter;
    /**
     * Coupons parsed from the server response, in response order. The adapter and the tap listener
     * both index into it by list position.
     */
    private List<CouponBean> listItems;
    private boolean select;
    /**
     * Index in listItems of the chosen coupon. -1 means none, and it matches no row, so no check
     * mark is drawn.
     */
    protected int selectPosition = -1;
    private Activity act;
    private Typeface icon;
    /**
     * Amount and id of the chosen coupon, kept as the strings from the response. money stays null
     * until a tap is accepted, and the confirm button uses that to detect that nothing was chosen.
     */
    private String money;
    private boolean second;
    private String selRacid;
    /**
     * Purchase amount from the caller, compared with each coupon's minimum spend when a row is
     * tapped.
     */
    private double amount = 0.00;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        //xUtils注解注入初始化
        ViewUtils.inject(this);
        this.act = this;
        //初始化字体
        icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
        sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        listItems = new ArrayList<>();
        // The request starts before amount is read below. amount is only needed when a row is
        // tapped, and a tap can only happen after the response has filled the list.
        initData();
        LoadingData.LoadingDig(act);
       Intent intent = getIntent();
      // The caller must put a double under "amount". A missing key gives 0.0 from getDouble.
      amount = intent.getExtras().getDouble("amount");

        coupon_BackImage.setTypeface(icon);
        //返回按钮点击事件监听
        coupon_BackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coupons_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                //没有选择过条目时，返回的优惠券ID和价格都为0；
                if (money==null ){
                    bundle.putString("money", "0");
                    bundle.putString("selRacid", "0");
                }else {
                    bundle.putString("selRacid", selRacid);
                    bundle.putString("money", money);

                }
                // The extras reach the launching activity with RESULT_OK whether or not a coupon
                // was chosen.
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);

                CouponsActivity.this.setResult(RESULT_OK, mIntent);
                finish();
            }
        });

    }

    /**
     * Builds the request parameters on the calling thread, then does the token step and the POST
     * on a new thread. coupontype and status are both sent as the encrypted value "1".
     */
    private void initData() {
        final String url = ConstantUtils.couponUrl;
        final Map<String,String> map = MyUtils.getRequestHead(act);
        map.put("coupontype", RSAUtils.encryptData("1",act));
        map.put("status",RSAUtils.encryptData("1", act));
        Thread mThread = new Thread() {
            public void run() {
                try {
                    // The token is put into the map only after autoLogin returns, so whatever is
                    // then stored under "token" in the "info" preferences is what gets sent. Both
                    // branches send the same request with the same callbacks.
                    boolean resule = MyUtils.checkTime(act);
                    if (resule){
                        MyUtils.autoLogin(act);//先登录，获取新的token
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        HttpPostUtils.httpUtilsByPost(map,url, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Success passes the raw body to parseJsonData. Failure only shows
                                // the message, which leaves the list empty with no adapter set.
                                parseJsonData(responseInfo.result);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                MyUtils.showToast(act,msg);
                            }
                        });
                    }else {
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        HttpPostUtils.httpUtilsByPost(map,url, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                parseJsonData(responseInfo.result);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                MyUtils.showToast(act,msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mThread.start();

    }

    /**
     * Expects an object whose "data" object holds an "info" array. Each element becomes one
     * CouponBean appended to listItems. The list is not cleared here, so a second call would
     * append duplicates. A missing key or wrong type in any element throws JSONException, which
     * skips listViewDeeal, so no coupons are shown, not even those parsed before it.
     */
    private void parseJsonData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            System.out.println(jsonObject);
            //获取数组：
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                CouponBean couponBean = new CouponBean();

                couponBean.setTypename(item.getString("typename"));
                couponBean.setAmount(item.getString("amount"));
                couponBean.setCouponname(item.getString("couponname"));
                couponBean.setStatusname(item.getString("statusname"));
                couponBean.setSdate(item.getString("sdate"));
                couponBean.setEdate(item.getString("edate"));
                couponBean.setRecid(item.getString("recid"));
                // status and coupontype are read as ints. In getView, status picks the row style,
                // and the tap handler uses it to decide whether the row can be selected.
                couponBean.setStatus(item.getInt("status"));
                couponBean.setDescription(item.getString("description"));
                couponBean.setYmate(item.getString("ymate"));
                couponBean.setCtime(item.getString("ctime"));
                couponBean.setCoupontype(item.getInt("coupontype"));
                // limitusecash is kept as a string and parsed to a double only when the row is
                // tapped.
                couponBean.setLimitusecash(item.getString("limitusecash"));
                listItems.add(couponBean);
            }
            //数据处理完毕
            listViewDeeal();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over listItems and installs the tap handler. It runs once for each
     * response that parses fully.
     */
    private void listViewDeeal() {
        //设置ListView 的适配器
        myadapter = new Myadapter();
        listView.setAdapter(myadapter);
        //给ListView设置条目点击事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //第一步：首先根据position位置 获取到 整个条目对象的集合。判断参数
                //第二步：获取点击条目的状态值
                //只有状态为1或2的条目可以选择

                int state = listItems.get(position).getStatus();
                // Rows with status 3, 4, 5 or any other value ignore taps. A usable coupon also
                // needs its minimum spend to be no higher than the purchase amount. With
                // limitusecash "1000" and amount 500, the toast reports 1000.0 and nothing
                // changes. With amount 1000 the coupon is selected, since equal values pass.
                if(state==1||state==2){
                    double singleSum = Double.parseDouble(listItems.get(position).getLimitusecash());
                    if (singleSum > amount) {

                        MyUtils.showToast(act, "该优惠券单笔购买份额满"+singleSum+"元方可使用");
                    }else {
                        // A new selection replaces the previous one, so at most one coupon is
                        // held. The button label, money and selRacid change together, and the
                        // redraw moves the check mark.
                        selectPosition = position;
                        System.out.println(selectPosition);
                        coupons_sure.setText("选好了" + listItems.get(position).getAmount() + "元");
                        money = listItems.get(position).getAmount();
                        selRacid = listItems.get(position).getRecid();
                        myadapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    private class Myadapter extends BaseAdapter {
        /**
         * Taken from act when the adapter is created, which is after onCreate has set act.
         */
        private LayoutInflater minflate = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView=minflate.inflate(R.layout.coupons_item, null);

                viewHolder=new ViewHolder();
                viewHolder.coupon_span1= (TextView) convertView.findViewById(R.id.coupons_span1);
                viewHolder.coupon_span2 = (TextView) convertView.findViewById(R.id.coupons_span2);
                viewHolder.coupon_span3 = (TextView) convertView.findViewById(R.id.coupons_span3);
                viewHolder.coupon_span4 = (TextView) convertView.findViewById(R.id.coupons_span4);
                viewHolder.coupon_span5 = (TextView) convertView.findViewById(R.id.coupons_span5);
                viewHolder.coupons_span5_5 = (TextView) convertView.findViewById(R.id.coupons_span5_5);
                viewHolder.coupon_span6 = (TextView) convertView.findViewById(R.id.coupons_span6);
                // Set only when the row is first inflated, and not updated when the view is reused
                // for another position.
                viewHolder.localPosition=position;
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }

            int state = listItems.get(position).getStatus();

            // Both views use the font loaded from assets in onCreate, so their text renders as
            // glyphs from that font.
            viewHolder.coupon_span6.setTypeface(icon);
            viewHolder.coupons_span5_5.setTypeface(icon);

            // Status 1 or 2 shows span5_5 and hides the status text. Status 5 and status 3 or 4
            // each show statusname in span5, with their own background and text colours.
            if (state == 1 || state == 2) {
                convertView.setBackgroundColor(0xFFF45656);
                viewHolder.coupon_span5.setVisibility(View.GONE);
                viewHolder.coupons_span5_5.setVisibility(View.VISIBLE);
                viewHolder.coupon_span6.setVisibility(View.GONE);
                viewHolder.coupon_span1.setTextColor(0xFFFFFFFF);
                viewHolder.coupon_span2.setTextColor(0xFFFFF268);
                viewHolder.coupon_span3.setTextColor(0xFFFFBBBB);
                viewHolder.coupon_span4.setTextColor(0xFFFFBBBB);
            } else if (state == 5) {
                convertView.setBackgroundColor(0xFFDBE0E7);
                viewHolder.coupon_span5.setVisibility(View.VISIBLE);
                viewHolder.coupons_span5_5.setVisibility(View.GONE);
                viewHolder.coupon_span6.setVisibility(View.GONE);
                viewHolder.coupon_span1.setTextColor(0xFF949FAE);
                viewHolder.coupon_span2.setTextColor(0xFF949FAE);
                viewHolder.coupon_span3.setTextColor(0xFF949FAE);
                viewHolder.coupon_span4.setTextColor(0xFF949FAE);
                viewHolder.coupon_span5.setTextColor(0xFF949FAE);
                viewHolder.coupon_span5.setText(listItems.get(position).getStatusname());
            } else if (state == 3 || state == 4) {
                convertView.setBackgroundColor(0xFFEBE3E3);
                viewHolder.coupon_span5.setVisibility(View.VISIBLE);
                viewHolder.coupons_span5_5.setVisibility(View.GONE);
                viewHolder.coupon_span6.setVisibility(View.GONE);
                viewHolder.coupon_span1.setTextColor(0xFFD59B9B);
                viewHolder.coupon_span2.setTextColor(0xFFD59B9B);
                viewHolder.coupon_span3.setTextColor(0xFFD59B9B);
                viewHolder.coupon_span4.setTextColor(0xFFD59B9B);
                viewHolder.coupon_span5.setTextColor(0xFFD59B9B);
                viewHolder.coupon_span5.setText(listItems.get(position).getStatusname());
            }
            // These four texts are set for every status, after the style branch.
            viewHolder.coupon_span1.setText(listItems.get(position).getTypename());
            viewHolder.coupon_span2.setText("¥" + listItems.get(position).getAmount() + "元");
            viewHolder.coupon_span3.setText(listItems.get(position).getDescription());
            viewHolder.coupon_span4.setText("有效期：" + listItems.get(position).getSdate() + " - "
                    + listItems.get(position).getEdate());

            //选中的条目显示对号
            if (selectPosition == position){
                viewHolder.coupons_span5_5.setVisibility(View.GONE);
                viewHolder.coupon_span6.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
    /**
     * Holds a row's views so getView looks them up once per inflated row, not on every bind.
     */
    public class ViewHolder{
        TextView coupon_span1;
        TextView coupon_span2;
        TextView coupon_span3;
        TextView coupon_span4;
        TextView coupon_span5;
        TextView coupons_span5_5;
        TextView coupon_span6;
        int localPosition;
    }
}
