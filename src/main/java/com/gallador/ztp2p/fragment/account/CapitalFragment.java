/*
 * Lists principal-and-interest records from the myPrinInteUrl endpoint, ten per page. The first
 * page loads when the view is created and again on each pull-to-refresh. initData posts the
 * request from a worker thread, refreshing the login first when checkTime returns true. It then
 * parses the reply on the UI thread and calls dealListView, which attaches a new adapter and
 * scroll listener. When the list rests on its last row, addData fetches page curpage + 1; its rows
 * are appended and the adapter notified. loading, curpage and tpage are shared between the
 * response handlers and the scroll listener.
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
import com.gallador.ztp2p.bean.MyPrinInte;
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

public class CapitalFragment extends Fragment {
    /**
     * Rows behind the adapter. The response handlers fill it on the UI thread, and only
     * pull-to-refresh clears it (and tells the adapter).
     */
    private List<MyPrinInte> listItems;
    /**
     * Taken from getActivity in onCreate. It is used for the request head, encryption, toasts and
     * posting replies back to the UI thread.
     */
    private Activity act;
    /**
     * Preferences named "info". Each request reads "token" from them on the worker thread.
     */
    private SharedPreferences sp;
    private ListView listView;
    /**
     * Rebuilt on each successful first-page reply. addData's reply only calls notifyDataSetChanged
     * on it, which works because the scroll listener that calls addData is installed at the same
     * moment.
     */
    private MyAdapter myAdapter;
    /**
     * Filled from the reply's "page" object: curpage is the page just received, tpage the page
     * total, and cnt is stored beside them. They start at 0, and no next page is requested before
     * a first reply sets them.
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
     * Each new view gets a new empty row list and sends a page-one request straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //准备填充listView的数据
        listItems = new ArrayList<>();
        View view = inflater.inflate(R.layout.activity_accountlist,container,false);
        listView = (ListView)view.findViewById(R.id.account_listView);
        // The refresh container's handler decides when a pull may start and reloads page one.
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.fragment_pulldown_account_detail);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The reload waits 1500 ms after the pull is released. It runs on the UI thread,
                // the same thread as the response handlers that add rows.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Without this clear, page one would be appended after the rows already
                        // listed. The list is told at once, since it may lay out before the reply.
                        listItems.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        initData();
                        // The header closes right after the request thread starts; the rows arrive
                        // later.
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Runs once per view creation, ahead of the first load only.
        LoadingData.LoadingDig(act);
        initData();
        return view;
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Same endpoint as addData.
        final String userUrl = ConstantUtils.myPrinInteUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // Page 1 with size 10. Each value passes through RSAUtils.encryptData before it is added
        // to the map.
        map.put("pagesize", RSAUtils.encryptData("10",act));
        map.put("curpage", RSAUtils.encryptData("1",act));
        map.put("paginate", RSAUtils.encryptData("1",act));

        new Thread() {
            public void run() {
                try {
                    // The two branches differ only in that autoLogin runs first when checkTime
                    // returns true. In both, the token is read from the preferences after that
                    // step.
                    boolean resule = MyUtils.checkTime(act);
                    if (resule) {
                        MyUtils.autoLogin(act);
                        //重新获取一次token，这样能保证上面方法执行后token必须得到了更新
                        map.put("token", RSAUtils.encryptData(sp.getString("token", null),act));
                        final JSONObject response = HttpPostUtils.submintDataByHttpClientDoPost(map, userUrl);
                        // The handler touches listItems and the list view, so it is posted to the
                        // UI thread.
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
                    // Failures are only printed. Nothing is shown, and the list is unchanged.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called on the UI thread with the parsed reply. Only state "0" counts as success;
            // other states show msg in a toast. A JSONException part way stops parsing, and any
            // rows already added stay.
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
                        // Example: curpage 1 and tpage 3 after this reply let two more pages be
                        // fetched by scrolling.
                        curpage = pageObject.getInt("curpage");
                        cnt = pageObject.getInt("cnt");
                        tpage = pageObject.getInt("tpage");
                        //将json数组中的对象解析出来并封装
                        for (int i = 0; i < infoArray.length(); i++) {
                            // Each info entry becomes a MyPrinInte, with every value kept as a
                            // string. The reply key payed_date feeds setPay_date.
                            JSONObject item = infoArray.getJSONObject(i);
                            MyPrinInte myAccount = new MyPrinInte();
                            myAccount.setAmount(item.getString("amount"));
                            myAccount.setPrincipal(item.getString("principal"));
                            myAccount.setInterest(item.getString("interest"));
                            myAccount.setTitle(item.getString("title"));
                            myAccount.setPay_date(item.getString("payed_date"));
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
        // Setting a new adapter returns the list to its top. The scroll listener is replaced too.
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling has stopped and the last row, position size() - 1, is
                // visible. For example, with 20 rows that is position 19.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == (listItems.size() - 1)) {
                    // Once curpage has reached tpage, the end toast appears instead, each time the
                    // list settles at the bottom.
                    if (curpage < tpage) {
                        // A request already out blocks another, so the same next page is not
                        // fetched twice.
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
        final String userUrl = ConstantUtils.myPrinInteUrl;
        final Map<String, String> map = MyUtils.getRequestHead(act);
        // Asks for the page after the last one received: curpage 3 gives "4".
        String index = String.valueOf(curpage + 1);
        map.put("pagesize", RSAUtils.encryptData("10",act));
        map.put("curpage", RSAUtils.encryptData(index,act));
        map.put("paginate", RSAUtils.encryptData("1",act));
        // Raised on the UI thread before the worker starts, so the scroll listener sees it at
        // once.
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
                    // Reset on failure so that scrolling to the end can try again.
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
            }

            private void dealJsonObject(JSONObject response) {
                // Reset before parsing, so a failed state or a malformed reply still allows a
                // retry.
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
                            MyPrinInte myAccount = new MyPrinInte();
                            myAccount.setAmount(item.getString("amount"));
                            myAccount.setPrincipal(item.getString("principal"));
                            myAccount.setInterest(item.getString("interest"));
                            myAccount.setTitle(item.getString("title"));
                            myAccount.setPay_date(item.getString("payed_date"));
                            // Appended to the existing rows. The current adapter is only notified,
                            // so the list keeps its scroll position.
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
         * Taken from the activity once per adapter.
         */
        private LayoutInflater minflate;
        MyAdapter(){
            minflate = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Backed directly by listItems. Changes appear after a notify or a new adapter.
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only a new view inflates the row layout and looks up its five TextViews. Recycled
            // views reuse the holder kept in the tag.
            if (convertView == null){
                convertView = minflate.inflate(R.layout.activity_accountitem3,null);
                viewHolder = new ViewHolder();
                viewHolder.amount = (TextView)convertView.findViewById(R.id.item3_total);
                viewHolder.principal = (TextView)convertView.findViewById(R.id.item3_account);
                viewHolder.interest = (TextView)convertView.findViewById(R.id.item3_accrual);
                viewHolder.title = (TextView)convertView.findViewById(R.id.item3_band);
                viewHolder.payDate =  (TextView)convertView.findViewById(R.id.item3_state);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Amount, principal and interest are shown exactly as received, with no number
            // formatting.
            viewHolder.amount.setText(listItems.get(position).getAmount());
            viewHolder.principal.setText(listItems.get(position).getPrincipal());
            viewHolder.interest.setText(listItems.get(position).getInterest());
            viewHolder.title.setText(listItems.get(position).getTitle());
            // The pay date goes through RSAUtils.formatDate before display.
            viewHolder.payDate.setText(RSAUtils.formatDate(listItems.get(position).getPay_date()));
            return convertView;
        }
    }

    /**
     * Holds one row's five TextViews so that binding skips findViewById.
     */
    public class ViewHolder{
        TextView amount;
        TextView principal;
        TextView interest;
        TextView title;
        TextView payDate;
    }
}
