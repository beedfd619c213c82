/*
 * Shows a paged list of account records from the account URL, ten rows per request. onCreateView
 * calls initData. Its worker thread posts the request, first running autoLogin when checkTime
 * returns true, and passes the JSON to a handler on the UI thread. That handler fills listItems,
 * and dealListView attaches a new adapter and a scroll listener. When the list comes to rest on
 * its last row, addData asks for page curpage + 1 and appends its rows to the same list.
 * Pull-to-refresh clears listItems and runs initData again. The response handlers update curpage,
 * tpage and loading, and the scroll listener reads them.
 */
package com.gallador.ztp2p.fragment.account;

import android.app.Activity;
import android.content.Context;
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
import com.gallador.ztp2p.bean.MyAccount;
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

/**
 * 我的账户--->账户记录
 */
public class AccountFragment extends Fragment {
    /**
     * Rows behind the adapter. The response handlers fill it on the UI thread, and only
     * pull-to-refresh clears it (and tells the adapter).
     */
    private List<MyAccount> listItems;
    /**
     * Host activity, captured in onCreate. It supplies the request head, the encryption calls, the
     * toasts and the UI thread that response handlers are posted to.
     */
    private Activity act;
    /**
     * The "info" preferences. Every request reads the current token from them on the worker
     * thread.
     */
    private SharedPreferences sp;
    private ListView listView;
    /**
     * Replaced by a new instance each time a first page arrives. addData's handler only notifies
     * it, so it must already exist. That holds because the scroll listener that calls addData is
     * installed together with it.
     */
    private MyAdapter myAdapter;
    /**
     * Copied from the "page" object of each successful reply. curpage is the last page received
     * and tpage the total, so curpage < tpage means more pages remain. cnt is stored alongside
     * them.
     */
    private int cnt, curpage, tpage;
    /**
     * True while a next-page request is out, so reaching the end again does not ask for the same
     * page twice.
     */
    private boolean loading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        //初始化登陆以后保存信息
        sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    /**
     * Each new view gets a new empty row list, so rows from an earlier view are dropped. The first
     * load starts before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //准备填充listView的数据
        listItems = new ArrayList<>();
        View view = inflater.inflate(R.layout.activity_accountlist,container,false);
        listView = (ListView)view.findViewById(R.id.account_listView);
        // The pull-to-refresh container wraps the list. Its handler decides when a pull may start
        // and what a refresh does.
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.fragment_pulldown_account_detail);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The reload runs 1500 ms after the pull is released, on the UI thread.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first stops page one from being appended to rows already shown.
                        // The list is told at once, since it may lay out before initData's reply
                        // builds a new adapter around this same list.
                        listItems.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        initData();
                        // The header closes as soon as the request thread has started, not when
                        // the reply arrives. The new rows appear later through the response
                        // handler.
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull begins only when the list cannot scroll further up. Pulling in the middle
                // of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Called only before the first request of this view; refreshes do not call it again.
        LoadingData.LoadingDig(act);
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Same endpoint as addData. The two differ only in the page number sent and in how the
        // reply is shown.
        final String userUrl = ConstantUtils.myAccountUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // Each paging value goes through RSAUtils.encryptData before it enters the map. This
        // method always asks for page 1 with size 10.
        map.put("pagesize", RSAUtils.encryptData("10",act));
        map.put("curpage", RSAUtils.encryptData("1",act));
        map.put("paginate", RSAUtils.encryptData("1",act));
        // The network call runs off the UI thread. The reply is handed back with runOnUiThread
        // because the handler touches listItems and views.
        new Thread() {
            public void run() {
                try {
                    // When checkTime returns true, autoLogin runs before the token is read, so the
                    // request carries whatever token it stored. Otherwise the stored token is used
                    // as it is. Both branches then post the same request.
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        //重新获取一次token，这样能保证上面方法执行后token必须得到了更新
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null),act));
                        final JSONObject response = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                dealJsonObject(response);
                            }
                        });
                    } else {
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null),act));
                        final JSONObject response = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                dealJsonObject(response);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Any failure in the thread is only printed. No handler runs, the list stays
                    // as it was, and the user sees no message.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on the UI thread. A state of "0" means success. Any other state shows the
            // server's msg as a toast and leaves the list untouched. A missing key raises
            // JSONException, which is printed, and any rows parsed before it stay in listItems.
            private void dealJsonObject(JSONObject response) {
                String state;
                String msg;
                try {
                    state = response.getString("state");
                    msg = response.getString("msg");
                    if (state.equals("0")) {
                        //返回接口成功的时候，载取信息
                        JSONObject dataObject = response.getJSONObject("data");
                        JSONObject pageObject = dataObject.getJSONObject("page");
                        JSONArray infoArray = dataObject.getJSONArray("info");
                        // These overwrite the shared counters. For example, a reply with curpage 1
                        // and tpage 4 lets the scroll listener ask for page 2.
                        curpage = pageObject.getInt("curpage");
                        cnt = pageObject.getInt("cnt");
                        tpage = pageObject.getInt("tpage");
                        //将json数组中的对象解析出来并封装
                        for (int i = 0; i < infoArray.length(); i++) {
                            // Each info entry becomes one MyAccount, in reply order. Reason,
                            // amount, ctime and available_amount are copied as strings.
                            JSONObject item = infoArray.getJSONObject(i);
                            MyAccount myAccount = new MyAccount();
                            myAccount.setReason(item.getString("reason"));
                            myAccount.setAmount(item.getString("amount"));
                            myAccount.setCtime(item.getString("ctime"));
                            myAccount.setAvailable_amount(item.getString("available_amount"));
                            listItems.add(myAccount);
                        }
                        //添加数据到listView中.
                        dealListView();
                    } else {
                        MyUtils.showToast(act, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 填充listView
     */
    private void dealListView() {
        //将数据添加到listView中.
        myAdapter = new MyAdapter();
        // A new adapter is set after every first-page load, which moves the list back to the top.
        // The scroll listener is replaced at the same time.
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops with the last row visible. With 10 rows,
                // position 9 must be visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == (listItems.size() - 1)) {
                    // Example: curpage 2 and tpage 2 means every page is loaded. Then only the end
                    // toast is shown, each time the list settles on its last row.
                    if (curpage < tpage) {
                        // While loading is true, another idle event at the bottom does nothing, so
                        // page curpage + 1 is not requested twice.
                        if (!loading) {
                            addData();
                        }
                    } else {
                        MyUtils.showToast(act, "已到最后");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 上拉加载更多数据
     */
    protected void addData() {
        final String userUrl = ConstantUtils.myAccountUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // The next page is one past the last page received: after curpage 2 this sends "3". The
        // reply's curpage then replaces the counter.
        String index = String.valueOf(curpage + 1);
        map.put("pagesize", RSAUtils.encryptData("10",act));
        map.put("curpage", RSAUtils.encryptData(index,act));
        map.put("paginate", RSAUtils.encryptData("1",act));
        // Set on the UI thread before the thread starts, so a scroll event that arrives while the
        // request is out already sees it.
        loading = true;
        new Thread() {
            public void run() {
                try {
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        //重新获取一次token，这样能保证上面方法执行后token必须得到了更新
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null),act));
                        final JSONObject response = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                dealJsonObject(response);
                            }
                        });
                    } else {
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null),act));
                        final JSONObject response = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                dealJsonObject(response);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Cleared on failure too; otherwise no later page could ever be requested.
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
            }

            private void dealJsonObject(JSONObject response) {
                // Cleared before any parsing, so a non-zero state or a JSONException still lets
                // the next scroll retry the page.
                loading = false;
                String state;
                String msg;
                try {
                    state = response.getString("state");
                    msg = response.getString("msg");
                    if (state.equals("0")) {
                        //返回接口成功的时候，载取信息
                        JSONObject dataObject = response.getJSONObject("data");
                        JSONObject pageObject = dataObject.getJSONObject("page");
                        JSONArray infoArray = dataObject.getJSONArray("info");
                        curpage = pageObject.getInt("curpage");
                        cnt = pageObject.getInt("cnt");
                        tpage = pageObject.getInt("tpage");
                        //将json数组中的对象解析出来并封装
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject item = infoArray.getJSONObject(i);
                            MyAccount myAccount = new MyAccount();
                            myAccount.setReason(item.getString("reason"));
                            myAccount.setAmount(item.getString("amount"));
                            myAccount.setCtime(item.getString("ctime"));
                            myAccount.setAvailable_amount(item.getString("available_amount"));
                            // Rows are appended to the same list and the existing adapter is only
                            // notified, so the list keeps its scroll position. The first-page path
                            // sets a new adapter instead.
                            listItems.add(myAccount);
                        }
                        //添加数据到listView中
                        myAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(act, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //适配器
    private class MyAdapter extends BaseAdapter {
        /**
         * Inflater obtained from the activity when the adapter is built.
         */
        private LayoutInflater minflate;
        MyAdapter(){
            minflate = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Reads listItems directly. Cleared or appended rows show only after
            // notifyDataSetChanged or a new adapter.
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the rows carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // For a new view, the row is inflated and its four TextViews are found once. The
            // holder is stored as the tag, so recycled views skip the lookups.
            if (convertView == null){
                convertView = minflate.inflate(R.layout.activity_accountitem1,null);
                viewHolder = new ViewHolder();
                viewHolder.item1_type = (TextView)convertView.findViewById(R.id.item1_type);
                viewHolder.item1_balance = (TextView)convertView.findViewById(R.id.item1_balance);
                viewHolder.item1_account = (TextView)convertView.findViewById(R.id.item1_account);
                viewHolder.item1_time = (TextView)convertView.findViewById(R.id.item1_time);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            //按金额设置文字颜色
            viewHolder.item1_type.setText(listItems.get(position).getReason());
            viewHolder.item1_balance.setText(listItems.get(position).getAvailable_amount());
            String total = listItems.get(position).getAmount();
            // The amount must be a numeric string, since Float.parseFloat throws on anything else.
            // The parsed number is displayed through MyUtils.formatAmount.
            float num = Float.parseFloat(total);
            viewHolder.item1_account.setText(MyUtils.formatAmount(num));
            // Colour depends on the value: below 0 gets one colour, 100 and up another, everything
            // else opaque black. For example, "-20" takes the first, "150" the second and "99.9"
            // black. The colour is set on every bind because recycled views keep their last
            // colour.
            if ( num <0){
                viewHolder.item1_account.setTextColor(0xfff14848);
            }else if(num>=100){
                viewHolder.item1_account.setTextColor(0xff39af6f);
            }else{
                viewHolder.item1_account.setTextColor(0xff000000);
            }
            // ctime is shown through RSAUtils.formatTime rather than as received.
            viewHolder.item1_time.setText(RSAUtils.formatTime((listItems.get(position).getCtime())));
            return convertView;
        }
    }

    /**
     * Caches the four TextViews of one row so that getView only fills them.
     */
    public class ViewHolder{
        TextView item1_type;
        TextView item1_balance;
        TextView item1_account;
        TextView item1_time;
    }
}
