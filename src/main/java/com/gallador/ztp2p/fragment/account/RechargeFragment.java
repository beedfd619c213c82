/*
 * Shows the user's recharge records as a paged list that can be pulled down to refresh. initData
 * asks for page 1 on a background thread, appends the rows on the UI thread, then dealListView
 * installs a new adapter and a scroll listener. When scrolling stops on the last row, addData asks
 * for page curpage + 1 and appends those rows to the same list. Both loaders send the same
 * encrypted paging fields plus the stored token, and overwrite curpage, tpage and cnt from the
 * reply's page block. listItems is shared by the adapter and both loaders, and is changed only
 * from UI-thread callbacks.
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
import com.gallador.ztp2p.bean.MyRecharge;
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
 * Each request result is merged into listItems, which MyAdapter reads directly, so the adapter
 * must be told after every change.
 */
public class RechargeFragment extends Fragment {
    private Activity act;
    private MyAdapter myAdapter;
    /**
     * Paging state as last reported by the server, not as requested. curpage and tpage decide
     * whether another page may be asked for: curpage 3 with tpage 3 means no more pages.
     */
    private int curpage, tpage, cnt;
    /**
     * True while a next-page request is out, so reaching the end again does not ask for the same
     * page twice.
     */
    private boolean loading;
    private ListView listView;
    /**
     * Created again in every onCreateView, so a recreated view starts empty before its first load
     * appends to it.
     */
    private List<MyRecharge> listItems;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the background threads, which use it for request helpers and to post results
        // back with runOnUiThread.
        act = getActivity();
        // The token sent with each request is read from this "info" file.
        sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before initData runs, because the reply appends to it rather than assigning
        // it.
        listItems = new ArrayList<>();
        View view = inflater.inflate(R.layout.activity_accountlist, container, false);
        listView = (ListView) view.findViewById(R.id.account_listView);
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.fragment_pulldown_account_detail);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The reload starts 1500 ms after the pull. refreshComplete is called right after
                // initData returns, which only starts a thread, so the header closes before the
                // reply arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying the list first makes a refresh replace the rows, since initData
                        // appends page 1 to whatever is already in listItems. The list is told at
                        // once, since it may lay out before the reply.
                        listItems.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        initData();
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list can be pulled down, that is, when it
                // is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        LoadingData.LoadingDig(act);
        initData();
        return view;
    }

    private void initData() {
        // The first page is always page 1 with a page size of 10. Each value passes through
        // RSAUtils.encryptData before it is put in the request map.
        final String userUrl = ConstantUtils.myRechargeUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        map.put("pagesize", RSAUtils.encryptData("10", act));
        map.put("curpage", RSAUtils.encryptData("1", act));
        map.put("paginate", RSAUtils.encryptData("1", act));
        new Thread() {
            @Override
            public void run() {
                try {
                    // When checkTime returns true, autoLogin runs first. The token is read only
                    // after that returns, so the request carries whatever token the file holds at
                    // that moment.
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        // With no saved token, null is what gets passed to encryptData.
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        // The post runs on this worker thread. Its result is handed to the UI
                        // thread because dealJsonObject changes listItems and the ListView.
                        final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealJsonObject(jsonObject);
                            }
                        });
                    } else {
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealJsonObject(jsonObject);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A state of "0" means success; any other state shows msg as a toast. A missing key
            // throws JSONException, which is printed. Rows parsed before that exception stay in
            // listItems, but dealListView is not reached.
            private void dealJsonObject(JSONObject jsonObject) {
                try {
                    String state = jsonObject.getString("state");
                    String msg = jsonObject.getString("msg");
                    if (state.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject page = data.getJSONObject("page");
                        JSONArray info = data.getJSONArray("info");
                        // Paging fields are replaced from the reply, so later next-page requests
                        // count from the page the server says it returned.
                        curpage = page.getInt("curpage");
                        cnt = page.getInt("cnt");
                        tpage = page.getInt("tpage");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject item = info.getJSONObject(i);
                            MyRecharge myAccount = new MyRecharge();
                            myAccount.setReason(item.getString("reason"));
                            myAccount.setAmount(item.getString("amount"));
                            myAccount.setCtime(item.getString("ctime"));
                            myAccount.setAvailable_amount(item.getString("available_amount"));
                            listItems.add(myAccount);
                        }
                        // Runs after every page-1 load, including each refresh, so the list gets a
                        // fresh adapter and listener each time.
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

    private void dealListView() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling comes to rest with the last row showing. With 10 rows,
                // that means a last visible position of 9.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() == (listItems.size() - 1)){
                    // With curpage 2 and tpage 3, addData asks for page 3. Once that reply sets
                    // curpage to 3, the next stop at the bottom shows the end toast instead.
                    if(curpage<tpage) {
                        if (!loading)
                            addData();
                    }
                    else MyUtils.showToast(act,"已到最后");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    protected void addData() {
        final String userUrl = ConstantUtils.myRechargeUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // curpage changes only when a response arrives, so loading keeps further idle scrolls from
        // sending the same next index before then. For example, curpage 2 sends "3".
        String index = String.valueOf(curpage + 1);
        map.put("pagesize", RSAUtils.encryptData("10", act));
        map.put("curpage", RSAUtils.encryptData(index, act));
        map.put("paginate", RSAUtils.encryptData("1", act));
        // Set on the UI thread before the worker starts, so an idle event that arrives at once
        // already sees it.
        loading = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealJsonObject(jsonObject);
                            }
                        });
                    } else {
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null), act));
                        final JSONObject jsonObject = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dealJsonObject(jsonObject);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Cleared on failure so a later stop at the bottom can retry the same page.
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
            }

            private void dealJsonObject(JSONObject jsonObject) {
                // Cleared before parsing, so an error state or a bad reply still lets the page be
                // asked for again.
                loading = false;
                try {
                    String state = jsonObject.getString("state");
                    String msg = jsonObject.getString("msg");
                    if (state.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject page = data.getJSONObject("page");
                        JSONArray info = data.getJSONArray("info");
                        curpage = page.getInt("curpage");
                        cnt = page.getInt("cnt");
                        tpage = page.getInt("tpage");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject item = info.getJSONObject(i);
                            MyRecharge myAccount = new MyRecharge();
                            myAccount.setReason(item.getString("reason"));
                            myAccount.setAmount(item.getString("amount"));
                            myAccount.setCtime(item.getString("ctime"));
                            myAccount.setAvailable_amount(item.getString("available_amount"));
                            listItems.add(myAccount);
                        }
                        // The existing adapter is only notified here, so appended rows keep the
                        // current scroll position, unlike the page-1 path.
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

    /**
     * Holds the four text views of one row view, stored as that view's tag, so a reused row skips
     * the findViewById lookups.
     */
    public class ViewHolder {
        TextView item1_type;
        TextView item1_balance;
        TextView item1_account;
        TextView item1_time;
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater minflate;

        public MyAdapter() {
            // Taken from the activity captured in onCreate, so the adapter needs act to be set
            // before it is built.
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
            // The position doubles as the id, so ids shift when the list is cleared and reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A null parent is passed, so the row's root layout parameters from the XML are
                // not applied against the ListView.
                convertView = minflate.inflate(R.layout.activity_accountitem1, null);
                viewHolder = new ViewHolder();
                viewHolder.item1_type = (TextView) convertView.findViewById(R.id.item1_type);
                viewHolder.item1_balance = (TextView) convertView.findViewById(R.id.item1_balance);
                viewHolder.item1_account = (TextView) convertView.findViewById(R.id.item1_account);
                viewHolder.item1_time = (TextView) convertView.findViewById(R.id.item1_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.item1_type.setText(listItems.get(position).getReason());
            viewHolder.item1_balance.setText(listItems.get(position).getAvailable_amount());
            String total = listItems.get(position).getAmount();
            // The amount text must parse as a number. A non-numeric value throws from getView
            // while the row is being drawn.
            float num = Float.parseFloat(total);
            viewHolder.item1_account.setText(MyUtils.formatAmount(num));
            // The colour depends on the sign and size of the amount: -50 takes the first colour,
            // 100 the second, and 99.5 takes black.
            if (num < 0)
                viewHolder.item1_account.setTextColor(0xfff14848);
            else if (num >= 100)
                viewHolder.item1_account.setTextColor(0xff39af6f);
            else viewHolder.item1_account.setTextColor(0xff000000);
            // ctime is shown only after RSAUtils.formatTime, not as the raw value from the reply.
            viewHolder.item1_time.setText(RSAUtils.formatTime(listItems.get(position).getCtime()));
            return convertView;
        }
    }
}
