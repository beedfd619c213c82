/*
 * Shows the repayment plan for one loan id as a list of rows with pay date, principal, interest
 * and flag_name. onCreate reads the id and the endpoint, and onCreateView sets up the list and the
 * pull-down handler and sends the first request. getData posts the loan id and appends each
 * returned item to listitem, which MyAdapter reads. The response is read as one list with no page
 * fields, and pull-down refresh empties the list before asking again.
 */
package com.gallador.ztp2p.activity.invest.buttons;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.RepayPlanBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.RSAUtils;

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

public class RepayPlanFragment extends Fragment{

    /**
     * Always ConstantUtils.replanUrl, set in onCreate.
     */
    private  String url;

    private  MyAdapter myAdapter;

    @ViewInject(R.id.project_listView)
    private ListView project_listView;

    /**
     * Rows shown by MyAdapter; getData appends to it, and onCreateView and pull-down refresh clear
     * it.
     */
    private List<RepayPlanBean> listitem;

    private  int curpage;

    private int totalPage;

    private  int index =1;

    private SharedPreferences sp;
    private  Activity act;

    /**
     * Loan id from the arguments, sent as the loanid parameter on each request.
     */
    private String loanid;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        sp = getActivity().getSharedPreferences("info", act.MODE_PRIVATE);
        listitem = new ArrayList<RepayPlanBean>();
        // Needs arguments from newInstance; without them getArguments returns null and this line
        // throws.
        loanid = getArguments().getString("loanid");
        url = ConstantUtils.replanUrl ;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.repayplan_title, container,false);
        project_listView = (ListView) view.findViewById(R.id.button3_listview);
        // The view can be made again for the same fragment: the plan is loaded into an empty list.
        listitem.clear();
        // initListView runs before handlePullDown and getData so myAdapter exists when their
        // callbacks call notifyDataSetChanged.
        initListView();
        handlePullDown(view);
        getData();
        return view;
    }
    
    
    
    /**
     * Stores loanid under the key onCreate reads back.
     */
    public static RepayPlanFragment newInstance(String loanid) {
        Bundle bundle = new Bundle();
        bundle.putString("loanid", loanid);
        RepayPlanFragment fragment = new RepayPlanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Wires the pull-to-refresh frame: a pull reloads the plan after a 1500 ms delay, and pulling
     * is allowed only while the list is at its top.
     */
    private void handlePullDown(View view) {
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout)
                view.findViewById(R.id.fragment_pulldown_invest);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying the rows before the new request makes the answer fill an empty
                        // list; without it every refresh would append a second copy of the plan.
                        listitem.clear();
                        myAdapter.notifyDataSetChanged();
                        index = 1;
                        getData();
                        // Closes the header as soon as the request is sent; rows appear when the
                        // response is handled.
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }
            
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // Uses the list view, not the content argument, so a pull starts only when the
                // list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown
                        (frame, project_listView, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
    }
    
    
    /**
     * Posts only the loan id, passed through RSAUtils.encryptData, and appends each item of
     * data.info to listitem. No page number is sent, so each call asks for the same list.
     */
    protected void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loanid",RSAUtils.encryptData(loanid, act));
        
        CustomHttpRequest request = new CustomHttpRequest(map, act, url);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

            @Override
            public void dealJsonImpl(JSONObject response, String msg) {
                try {
                    JSONObject jsonData = response.getJSONObject("data");
                    JSONArray jsonArray;
                    // The inner catch ends quietly on a missing info array, while a missing data
                    // object or a bad item still reaches the outer catch.
                    try {
                        jsonArray = jsonData.getJSONArray("info");
                    } catch (JSONException e) {
                        // no plan list in the response
                        return;
                    }
                    // An empty array adds nothing and skips notifyDataSetChanged, so the list
                    // keeps whatever the last notify showed.
                    if (jsonArray.length()==0) {					
					}else {
						for (int i = 0; i < jsonArray.length(); i++) {
	                        JSONObject jsonItem = jsonArray.getJSONObject(i);

	                        RepayPlanBean repayPlanBean = new RepayPlanBean();
	                        // All four fields must be present; getString throws on a missing one,
	                        // which leaves through the outer catch with earlier rows kept in
	                        // listitem but without the notify call below.
	                        repayPlanBean.setPay_date(jsonItem.getString("pay_date"));
	                        repayPlanBean.setPrincipal(jsonItem.getString("principal"));

	                        repayPlanBean.setInterest(jsonItem.getString("interest"));
                            repayPlanBean.setFlag_name(jsonItem.getString("flag_name"));
	                        listitem.add(repayPlanBean);
	                    }
	                    // Called once after the loop rather than per item.
	                    myAdapter.notifyDataSetChanged();
					}
                    

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A rejected request adds no rows and keeps listitem as it was.
            @Override
            public void businessInvalid(JSONObject response, int errno, String msg) {
            }
        });
    }
    
    
    /**
     * Only sets the adapter; no scroll listener is attached, so reaching the end of the list loads
     * nothing more.
     */
    private void initListView() {
        myAdapter = new MyAdapter();
        project_listView.setAdapter(myAdapter);

    }
    
        
        /**
         * Reads listitem directly with no copy, so each change to listitem needs a
         * notifyDataSetChanged call to reach the screen.
         */
        private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listitem.size();
        }

        @Override
        public Object getItem(int position) {
            return listitem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given; its four TextViews are cached
            // in the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(act).inflate(R.layout.repayplan_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView1 = (TextView) convertView.findViewById(R.id.tabb1);
                viewHolder.textView2 = (TextView) convertView.findViewById(R.id.tabb2);
                 
                viewHolder.textView3 = (TextView) convertView.findViewById(R.id.tabb3);
                viewHolder.textView4 = (TextView) convertView.findViewById(R.id.tabb4);
                
                
                 
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
           // pay_date goes through RSAUtils.formatDate; the other three columns show the strings
           // as received.
           viewHolder.textView1.setText(RSAUtils.formatDate(listitem.get(position).getPay_date()));             
           viewHolder.textView2.setText(listitem.get(position).getPrincipal());
           viewHolder.textView3.setText(listitem.get(position).getInterest());
           viewHolder.textView4.setText(listitem.get(position).getFlag_name());

            return convertView;
        }
         
    }
        /**
         * Caches the four column views of one row: date, principal, interest and flag_name.
         */
        private class ViewHolder{
    	 TextView textView1,textView2,textView3,textView4;
    	
    }
        
        
}
