/*
 * Shows one paged list of investments in a pull-to-refresh ListView, using the same request and
 * paging flow as the fragment for list type 1 but sending type 6. onCreateView builds the list and
 * asks for page 1. getData posts from a worker thread, parses the reply there and appends rows
 * through runOnUiThread. The scroll listener asks for the next page while curpage < totalPage, and
 * pull-to-refresh restarts at page 1. Each row also shows payed minus amount and has two buttons
 * that open detail screens for its applyid. A request number makes replies to superseded requests
 * change nothing.
 */
package com.gallador.ztp2p.fragment.myinvest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.myinvest.InvestProjectDetail;
import com.gallador.ztp2p.activity.centeritems.myinvest.InvestRebackDetail;
import com.gallador.ztp2p.bean.RebackedBean;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//这是回款中
public class RebackedFragment extends Fragment {

    /**
     * Rows read by MyAdapter. They are changed only on the UI thread, where the adapter reads
     * them.
     */
    private List<RebackedBean> listItems;
    private ListView listView;
    private Activity act;

    private MyAdapter myAdapter;

    /**
     * Both start at 0, so until the first reply arrives, stopping at the end shows only the
     * last-page toast.
     */
    private int curpage;//当前页
    private int totalPage;//所有页
    /**
     * Preferences file "info", from which the worker thread reads the token.
     */
    private SharedPreferences sp;
    /**
     * Page number sent as curpage in the next request. Pull-to-refresh and a new view reset it to 1,
     * it goes up by one each time the list stops at its last row while curpage < totalPage and no
     * page is loading, and a failed request takes it back down, so that page is asked again.
     */
    private int index = 1;
    /**
     * True from a request until its reply is handled. Only the reply to the newest request
     * (numbered by requests) is used, so a page asked before a refresh changes nothing.
     */
    private boolean loading;
    /**
     * Incremented by every getData call; a reply or failure counts only when its asked still
     * equals this value.
     */
    private int requests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worker thread, the toasts, the adapter's inflater and the button clicks all use this
        // Activity, and onCreate runs before onCreateView in the fragment lifecycle.
        act = getActivity();
        sp = getActivity().getSharedPreferences("info", Activity.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Each new view starts empty at page 1, so a recreated view loads from the first page
        // again.
        listItems = new ArrayList<>();
        index = 1;
        View view = inflater.inflate(R.layout.activity_accountlist, container, false);
        listView = (ListView) view.findViewById(R.id.account_listView);
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id
                .fragment_pulldown_account_detail);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The reset waits 1500 ms after the pull. refreshComplete runs as soon as getData
                // has started the request, not when its reply comes.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getData takes a new request number, so a page still loading from before
                        // the pull is ignored, failure included, and cannot add rows or lower
                        // index afterwards.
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
                // A refresh may start only when the ListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this); // 设置时间相关的对象,在显示上次刷新时间的时候会调用这个对象的toString函数

        LoadingData.LoadingDig(act);
        // The adapter is set up before the first request, because the reply handler notifies
        // myAdapter.
        dealListView();
        getData();
        return view;
    }

    /**
     * The parameters and index are read on the calling UI thread. The token check, the POST and
     * the parsing then happen on a new thread, and only the results return to the UI thread.
     */
    private void getData() {

        final String userUrl = ConstantUtils.myInvestUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // Every parameter goes through RSAUtils.encryptData. With pagesize 8, a full first page
        // fills positions 0 to 7.
        map.put("type", RSAUtils.encryptData("6", act));
        map.put("pagesize", RSAUtils.encryptData("8", act));
        map.put("curpage", RSAUtils.encryptData(index + "", act));
        map.put("paginate", RSAUtils.encryptData("1", act));
        loading = true;
        // Final copy of this request's number, checked by each UI callback against the current
        // requests.
        final int asked = ++requests;
        new Thread() {
            public void run() {

                try {
                    /**
                     * 先检测token的有效时间，如果过期了重新登录获取最新token
                     */
                    boolean resule = MyUtils.checkTime(act);
                    // When checkTime is true, autoLogin runs first and only then is the token
                    // taken from preferences; otherwise the stored token is used directly. Both
                    // branches post the same map.
                    if (resule) {
                        //重新登录
                        MyUtils.autoLogin(act);
                        //更新token
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map,
                                userUrl);
                        dealJsonObject(jsonObject);
                        //token没过期即直接登录
                    } else {
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map,
                                userUrl);
                        dealJsonObject(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.showToast(act, "网路连接错误,请检查您的网络情况");
                    failed();
                }
            }

            // Every failed reply ends here: the page is asked again on the next scroll.
            private void failed() {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure from a superseded request is ignored, so index goes down only
                        // for the page being awaited.
                        if (asked == requests) {
                            index--;
                            loading = false;
                        }
                    }
                });
            }

            private void dealJsonObject(JSONObject jsonObject) {
                try {
                    // state "0" means success, and anything else shows msg. A missing key throws
                    // JSONException and stops parsing; no row of the page is added.
                    String state = jsonObject.getString("state");
                    String msg = jsonObject.getString("msg");
                    if (state.equals("0")) {
                        //客户信息
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        //分页信息
                        JSONObject pageObject = dataObject.getJSONObject("page");
                        // These server values, not index, decide whether scrolling to the end asks
                        // for another page. They are kept with the rows, on the UI thread.
                        final int cur = pageObject.getInt("curpage");
                        final int total = pageObject.getInt("tpage");

                        //理财列表数据
                        JSONArray jsonArray = dataObject.getJSONArray("info");
                        // Rows are appended on the UI thread, so pages accumulate until
                        // pull-to-refresh clears them.
                        final List<RebackedBean> rows = new ArrayList<>();
                        // An empty info array is still success: nothing is added, but the page
                        // numbers are taken over and loading ends.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject infoObject = jsonArray.getJSONObject(i);
                            RebackedBean myAccount = new RebackedBean();
                            myAccount.setTitle(infoObject.getString("title"));
                            myAccount.setYrate(infoObject.getDouble("yrate"));
                            myAccount.setPeriod(infoObject.getString("period"));
                            myAccount.setRepay_type(infoObject.getString("repay_type"));
                            // amount and payed are kept as strings and are parsed as numbers later
                            // in getView; applyid is what the row buttons pass on.
                            myAccount.setAmount(infoObject.getString("amount"));
                            myAccount.setPayed(infoObject.getString("payed"));
                            myAccount.setDiscount(infoObject.getString("discount"));
                            myAccount.setApplyid(infoObject.getString("applyid"));
                            rows.add(myAccount);
                        }
                        //刷新
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A superseded reply is dropped whole, leaving loading to the
                                // newest request.
                                if (asked == requests) {
                                    curpage = cur;
                                    totalPage = total;
                                    listItems.addAll(rows);
                                    myAdapter.notifyDataSetChanged();
                                    loading = false;
                                }
                            }

                        });
                    } else {
                        MyUtils.showToast(act, msg);
                        failed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed();
                }
            }
        }.start();
    }

    /**
     * Creates the adapter over listItems and installs the listener that asks for the next page
     * when scrolling stops at the end.
     */
    private void dealListView() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        //listView滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // This fires only when scrolling stops with the last row visible. Example:
                    // after page 1 of 3 (curpage 1, totalPage 3), stopping at position 7 requests
                    // index 2. An empty list gives -1 on both sides and also passes. While a page is
                    // loading nothing more is asked.
                    if (!loading && listView.getLastVisiblePosition() == listItems.size() - 1) {
                        if (curpage < totalPage) {
                            index++;
                            getData();
                        } else {
                            MyUtils.showToast(act, "已到最后");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    /**
     * Keeps a row's views so getView searches each inflated row only once.
     */
    public class ViewHolder {
        TextView invest_type;
        TextView invest_accrual;
        TextView invest_style;
        TextView invest_time;
        TextView invest_inv2Account;
        TextView invest_rebacked;
        TextView invest_rebacking;


        TextView myinvest_more1;
        TextView myinvest_down1;
        Button invest_item2Pro;
        Button invest_item2Reb;

        TextView myinvest_more2;
        TextView myinvest_down2;
    }

    /**
     * Reads listItems directly; its count follows the list after each notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Built when the adapter is created, so act must already be set.
         */
        private LayoutInflater minflate = (LayoutInflater) act.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);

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
            // Positions serve as ids, so an id refers to a different row after a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated and searched; a recycled one brings its holder in its
            // tag.
            if (convertView == null) {
                convertView = minflate.inflate(R.layout.activity_myinvestitem2, null);
                viewHolder = new ViewHolder();

                viewHolder.invest_type = (TextView) convertView.findViewById(R.id.invest_type);
                viewHolder.invest_accrual = (TextView) convertView.findViewById(R.id.invest_accrual);
                viewHolder.invest_time = (TextView) convertView.findViewById(R.id.invest_time);
                viewHolder.invest_style = (TextView) convertView.findViewById(R.id.invest_style);
                viewHolder.invest_inv2Account = (TextView) convertView.findViewById(R.id
                        .invest_inv2Account);
                viewHolder.invest_rebacked = (TextView) convertView.findViewById(R.id
                        .invest_rebacked);
                viewHolder.invest_rebacking = (TextView) convertView.findViewById(R.id
                        .invest_rebacking);
                viewHolder.invest_item2Pro = (Button) convertView.findViewById(R.id
                        .invest_item2Pro);
                viewHolder.invest_item2Reb = (Button) convertView.findViewById(R.id
                        .invest_item2Reb);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // All shown fields are set on each call, so a recycled row never shows text left from
            // the row it showed before.
            viewHolder.invest_type.setText(listItems.get(position).getTitle());
            viewHolder.invest_accrual.setText(MyUtils.FormatRateDouble(listItems.get(position).getYrate()));
            viewHolder.invest_style.setText(listItems.get(position).getRepay_type());
            viewHolder.invest_time.setText(listItems.get(position).getPeriod());
            viewHolder.invest_inv2Account.setText(listItems.get(position).getAmount());
            viewHolder.invest_rebacked.setText(listItems.get(position).getPayed());

            // Both strings must hold numbers, since Double.parseDouble throws
            // NumberFormatException on any other text.
            double amount = Double.parseDouble(listItems.get(position).getAmount());
            double payed = Double.parseDouble(listItems.get(position).getPayed());

            // The pattern groups thousands and keeps two decimals in the default locale's symbols.
            // Example: amount 1000 and payed 1250.5 give 250.50, while payed 10000 and amount 0
            // give 10,000.00 in an English locale. A negative difference keeps its minus sign.
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
            viewHolder.invest_rebacking.setText(decimalFormat.format(payed - amount));

            // Read at bind time and captured by both listeners, so a click opens the item this row
            // shows now.
            final String applyId = listItems.get(position).getApplyid();

            // The listeners are set again on every bind, because a recycled row view would
            // otherwise keep the previous row's applyId.
            viewHolder.invest_item2Pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons put the same id under the extra key "applyId", and only the
                    // target activity differs.
                    Intent intent = new Intent(act, InvestProjectDetail.class);
                    intent.putExtra("applyId", applyId);
                    startActivity(intent);
                }
            });


            viewHolder.invest_item2Reb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the second detail screen with the same extra as the first button.
                    Intent intent = new Intent(act, InvestRebackDetail.class);
                    intent.putExtra("applyId", applyId);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

}
