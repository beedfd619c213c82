/*
 * Shows one paged list of investments in a pull-to-refresh ListView. onCreateView sets up the list
 * and asks for page 1. getData posts the request from a worker thread and parses the reply there,
 * then appends the rows to listItems through runOnUiThread. Stopping the scroll at the last row
 * asks for the next page while the server's curpage is below its tpage, and pull-to-refresh
 * empties the list and starts again at page 1. A request number carried into each reply lets a
 * newer request make any older reply, or its failure, change nothing.
 */
package com.gallador.ztp2p.fragment.myinvest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.RaseingBean;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//这是募集中
public class RaiseingFragment extends Fragment {

    /**
     * Rows read by MyAdapter. They are added and cleared only on the UI thread, which is where the
     * adapter reads them.
     */
    private List<RaseingBean> listItems;
    private ListView listView;
    private Activity act;

    private MyAdapter myAdapter;

    /**
     * Both start at 0, so until a reply arrives curpage < totalPage is false, and stopping at the
     * end only shows the last-page toast.
     */
    private int curpage;//当前页
    private int totalPage;//所有页
    /**
     * Preferences file "info"; getData reads the token from it on the worker thread.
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
     * Counts getData calls. Each call keeps its own number in asked, and its reply is applied only
     * if no later call has started.
     */
    private int requests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the worker thread, toasts and the adapter. The fragment lifecycle runs onCreate
        // before onCreateView, so it is set before anything below uses it.
        act = getActivity();
        sp = getActivity().getSharedPreferences("info", Activity.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // A new view starts with an empty list and page 1, so a recreated view reloads from the
        // first page.
        listItems = new ArrayList<>();
        index = 1;
        View view = inflater.inflate(R.layout.activity_accountlist, container, false);
        listView = (ListView) view.findViewById(R.id.account_listView);
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id
                .fragment_pulldown_account_detail);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The reset runs 1500 ms after the pull begins. refreshComplete follows right
                // after getData starts the request, so the header closes before the reply arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getData raises requests, so a page still in flight from before the pull
                        // is ignored, failure included, and cannot append rows or lower index
                        // after this reset.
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
                // A pull starts a refresh only when the ListView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this); // 设置时间相关的对象,在显示上次刷新时间的时候会调用这个对象的toString函数

        LoadingData.LoadingDig(act);
        // The adapter must exist before getData runs, because the reply handler calls
        // myAdapter.notifyDataSetChanged.
        dealListView();
        getData();
        return view;
    }

    /**
     * Builds the request on the calling UI thread, so index is read at call time. The token check,
     * the POST and the parsing then run on a new thread.
     */
    private void getData() {

        final String userUrl = ConstantUtils.myInvestUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // Each parameter goes through RSAUtils.encryptData. With pagesize 8, a full first page
        // fills positions 0 to 7, which the scroll check relies on.
        map.put("type", RSAUtils.encryptData("1", act));
        map.put("pagesize", RSAUtils.encryptData("8", act));
        map.put("curpage", RSAUtils.encryptData(index + "", act));
        map.put("paginate", RSAUtils.encryptData("1", act));
        loading = true;
        // Final, so the thread and its UI callbacks can compare it with the latest value of
        // requests.
        final int asked = ++requests;
        new Thread() {
            public void run() {

                try {
                    /**
                     * 先检测token的有效时间，如果过期了重新登录获取最新token
                     */
                    boolean resule = MyUtils.checkTime(act);
                    // When checkTime is true, autoLogin runs first and the token is read from
                    // preferences only after it returns; otherwise the stored token is sent as is.
                    // Both branches post the same map.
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
                        // A stale request's failure is dropped, so index is lowered only for the
                        // page that is still awaited.
                        if (asked == requests) {
                            index--;
                            loading = false;
                        }
                    }
                });
            }

            private void dealJsonObject(JSONObject jsonObject) {
                try {
                    // state "0" means success. Any other state shows msg and leaves the list as it
                    // is. A missing key throws JSONException and stops parsing; no row of the page
                    // is added.
                    String state = jsonObject.getString("state");
                    String msg = jsonObject.getString("msg");
                    if (state.equals("0")) {
                        //客户信息
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        //分页信息
                        JSONObject pageObject = dataObject.getJSONObject("page");
                        // These server values, not index, decide whether the scroll listener asks
                        // for another page. They are kept with the rows, on the UI thread.
                        final int cur = pageObject.getInt("curpage");
                        final int total = pageObject.getInt("tpage");

                        //理财列表数据
                        JSONArray jsonArray = dataObject.getJSONArray("info");
                        // Rows are appended on the UI thread, so pages accumulate. Only
                        // pull-to-refresh clears them.
                        final List<RaseingBean> rows = new ArrayList<>();
                        // An empty info array still counts as success: no rows are added, but
                        // curpage and totalPage are updated and loading ends.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject infoObject = jsonArray.getJSONObject(i);
                            RaseingBean myAccount = new RaseingBean();
                            myAccount.setTitle(infoObject.getString("title"));
                            myAccount.setYrate(infoObject.getDouble("yrate"));
                            myAccount.setPeriod(infoObject.getString("period"));
                            myAccount.setRepay_type(infoObject.getString("repay_type"));
                            // The keys cross over here: "total" goes to amount and "amount" goes
                            // to cash, which the adapter shows in invest_proAccount and
                            // invest_invAccount.
                            myAccount.setAmount(infoObject.getString("total"));
                            myAccount.setCash(infoObject.getString("amount"));
                            rows.add(myAccount);
                        }
                        //刷新
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A stale reply is skipped whole, so loading keeps the state the
                                // newest request gave it.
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
     * Creates the adapter over listItems and installs the scroll listener that pages forward.
     */
    private void dealListView() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        //listView滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // This fires only when scrolling stops with the last row visible. Example: 3
                    // pages of 8, after page 1 curpage is 1 and totalPage is 3, so stopping at
                    // position 7 requests index 2. With no rows both sides are -1, so the check
                    // passes too. While a page is loading nothing more is asked.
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
     * Holds the six TextViews of one row so each inflated row is searched with findViewById only
     * once.
     */
    public class ViewHolder {
        TextView invest_type;
        TextView invest_accrual;
        TextView invest_style;
        TextView invest_time;
        TextView invest_proAccount;
        TextView invest_invAccount;
    }

    /**
     * Reads listItems directly, so its count follows the list after each notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Created with the adapter, so act must already be set.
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
            // Positions serve as ids, so an id names a different row after a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new row view is inflated and searched; a recycled view brings its holder in
            // its tag.
            if (convertView == null) {
                convertView = minflate.inflate(R.layout.activity_myinvestitem1, null);
                viewHolder = new ViewHolder();

                viewHolder.invest_type = (TextView) convertView.findViewById(R.id.invest_types);
                viewHolder.invest_accrual = (TextView) convertView.findViewById(R.id
                        .invest_accruals);
                viewHolder.invest_style = (TextView) convertView.findViewById(R.id.invest_styles);
                viewHolder.invest_time = (TextView) convertView.findViewById(R.id.invest_times);
                viewHolder.invest_proAccount = (TextView) convertView.findViewById(R.id
                        .invest_proAccount);
                viewHolder.invest_invAccount = (TextView) convertView.findViewById(R.id
                        .invest_invAccount);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call, so a recycled row never keeps text from the row it
            // showed before.
            viewHolder.invest_type.setText(listItems.get(position).getTitle());
            viewHolder.invest_accrual.setText(MyUtils.FormatRateDouble(listItems.get(position).getYrate()));
            viewHolder.invest_style.setText(listItems.get(position).getRepay_type());
            viewHolder.invest_time.setText(listItems.get(position).getPeriod());
            viewHolder.invest_proAccount.setText(listItems.get(position).getAmount());
            viewHolder.invest_invAccount.setText(listItems.get(position).getCash());
            return convertView;
        }
    }

}
