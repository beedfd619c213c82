/*
 * Shows a paged list of investment records for one id, each row giving login name, amount and a
 * formatted time. onCreate picks the endpoint from the InvestType argument. onCreateView builds
 * the list, the pull-down handler and the first request. getData posts the page number and id,
 * then appends the parsed records to listitem, which MyAdapter reads. Scrolling to the last row
 * asks for the page after curpage until tpage is reached, and pull-down refresh empties the list
 * and starts again at page 1; the request callback and the scroll listener share curpage,
 * totalPage, index and loading.
 */
package com.gallador.ztp2p.activity.invest.buttons;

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

import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.bean.InvestRecordBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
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

public class InvestRecordFragment extends Fragment{
	
	/**
	 * Endpoint chosen once in onCreate from InvestType; getData posts every page request to it.
	 */
	private  String url;

	private  MyAdapter myAdapter;
	
	@ViewInject(R.id.project_listView)
	private ListView project_listView;
	
	/**
	 * Rows shown by MyAdapter; getData appends one page per successful response, and onCreateView
	 * and pull-down refresh clear it.
	 */
	private List<InvestRecordBean> listitem;
	
	/**
	 * Page number the server gave in data.page.curpage of the last successful response; it is 0
	 * until then and is compared with totalPage to decide if another page exists.
	 */
	private  int curpage;
	
	/**
	 * Page count from data.page.tpage. Both fields stay 0 after a failed first request, so 0 < 0
	 * is false and a scroll to the end then shows the end toast instead of retrying.
	 */
	private int totalPage;
	
	/**
	 * Page to request next. It starts at 1, is the page after curpage on a scroll load, and goes
	 * back to 1 on pull-down refresh.
	 */
	private  int index =1;

	/** True while a page request is out. The scroll listener asks for the next page only when false. */
	private boolean loading;
	
	private SharedPreferences sp;
	private  Activity act;
	
	/**
	 * 0 selects investCodeUrl, the loanid parameter and the amount field; any other value selects
	 * investTraCodeUrl, debtid and applyamount.
	 */
	private int InvestType;
	/**
	 * Id sent with each request, under loanid or debtid depending on InvestType.
	 */
	private String id;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		sp = getActivity().getSharedPreferences("info", act.MODE_PRIVATE);
		listitem = new ArrayList<InvestRecordBean>();
		 // Arguments are read here, so the fragment must be built through newInstance or given the
		 // same two keys; without arguments getArguments returns null and this line throws.
		 InvestType = getArguments().getInt("InvestType");
		 id = getArguments().getString("id");
		 if (InvestType==0) {
			 url =ConstantUtils.investCodeUrl;
		}else {
			 url =ConstantUtils.investTraCodeUrl;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invest_record_title, container,false);
		project_listView = (ListView) view.findViewById(R.id.button4_listview);
		// The view can be made again for the same fragment: page 1 is loaded into an empty list.
		listitem.clear();
		index = 1;
		// initListView must run before handlePullDown and getData, because both their callbacks
		// call notifyDataSetChanged on myAdapter.
		initListView();
		handlePullDown(view);
		getData();
		return view;
	}
	
	
	
	/**
	 * Stores InvestType and id under the keys onCreate reads back; the two places must use the
	 * same key strings.
	 */
	public static InvestRecordFragment newInstance(int InvestType, String id) {
		Bundle bundle = new Bundle();
		bundle.putInt("InvestType", InvestType);
		bundle.putString("id", id);
		InvestRecordFragment fragment = new InvestRecordFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Wires the pull-to-refresh frame: a pull reloads page 1 after a 1500 ms delay, and pulling is
	 * allowed only while the list is at its top.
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
						// Clearing and notifying before the request keeps old rows from staying on
						// screen, and resetting index makes getData ask for page 1 again.
						listitem.clear();
						myAdapter.notifyDataSetChanged();
						index = 1;
						getData();
						// The header closes right after the request is sent; the rows arrive
						// later, when the response is handled.
						ptrFrame.refreshComplete();
					}
				}, 1500);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Checks the list view rather than the content argument, so a pull starts only
				// when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown
						(frame, project_listView, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}
	
	
	/**
	 * Posts a request for page index with page size 8 and the id, each value passed through
	 * RSAUtils.encryptData, and on success appends that page's records. Example: index 3 sends
	 * curpage "3"; a reply with curpage 3 and tpage 5 lets the next scroll ask for page 4.
	 */
	protected void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pagesize", RSAUtils.encryptData("8", act));
        map.put("curpage", RSAUtils.encryptData("" + index,act));
        map.put("paginate",RSAUtils.encryptData("1", act));
        if (InvestType==0) {
        	 map.put("loanid",RSAUtils.encryptData(id, act));
		}else {
			 map.put("debtid",RSAUtils.encryptData(id, act));
		}
      
        
        // Set before sending so the scroll listener cannot start a second request for the same
        // page; both callbacks clear it.
        loading = true;
        CustomHttpRequest request = new CustomHttpRequest(map, act, url);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

            @Override
            public void dealJsonImpl(JSONObject response, String msg) {
                // Cleared first so that a parse error below still lets the next scroll load run.
                loading = false;
                try {
                    JSONObject jsonData = response.getJSONObject("data");
                    JSONObject jsonObjectPage = jsonData.getJSONObject("page");
                    
                    // Stored before the items are read, so if the info array is missing the page
                    // still counts as loaded and the next scroll moves past it.
                    curpage = jsonObjectPage.getInt("curpage");
                    totalPage = jsonObjectPage.getInt("tpage");

                    JSONArray jsonArray = jsonData.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        
                        InvestRecordBean InvestRecord = new InvestRecordBean();
                        // loginame, amount or applyamount, and ctime must all be present;
                        // getString throws on a missing one, which ends the loop and keeps the
                        // rows already added from this page.
                        InvestRecord.setLoginame(jsonItem.getString("loginame"));
                        if (InvestType==0) {
                        	 InvestRecord.setAmount(jsonItem.getString("amount"));
						}else {
							 InvestRecord.setAmount(jsonItem.getString("applyamount"));
						}
                       
                        InvestRecord.setCtime(jsonItem.getString("ctime"));
                        listitem.add(InvestRecord);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so rows added before the error are shown.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void businessInvalid(JSONObject response, int errno, String msg) {
                // Only loading is reset here; curpage, totalPage and listitem keep their values.
                loading = false;
            }
        });
		
	}
	
	/**
	 * Attaches the adapter over listitem and a scroll listener that loads the next page when the
	 * list comes to rest on its last row.
	 */
	private void initListView() {
        myAdapter = new MyAdapter();
        project_listView.setAdapter(myAdapter);
        project_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is loaded only when scrolling stops with the last row visible,
                // and not while a page request is still out.
                if (scrollState == SCROLL_STATE_IDLE && !loading) {
                    // Example: with 8 rows loaded the last row is position 7, so the load starts
                    // only when position 7 is the last visible one.
                    if (project_listView.getLastVisiblePosition() == listitem.size() - 1) {
                        // curpage is the server's answer to the last request. Another page is
                        // fetched only while it is below tpage; otherwise a toast reports the end.
                        // A page that failed is asked again.
                        if (curpage < totalPage) {
                            index = curpage + 1;
                            getData();
                        } else {
                        	MyUtils.showToast(act, "已到最后");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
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
            // Ids are positions, so they shift when the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	 ViewHolder viewHolder;
             // A row is inflated only when no recycled view is given; its three TextViews are
             // cached in the tag so reused rows skip findViewById.
             if (convertView == null) {
                 convertView = LayoutInflater.from(act).inflate(R.layout.invest_record_item, null);
                 viewHolder = new ViewHolder();
                 viewHolder.textView1 = (TextView) convertView.findViewById(R.id.tabbb1);
                 
                 viewHolder.textView2 = (TextView) convertView.findViewById(R.id.tabbb2);
                 viewHolder.textView3 = (TextView) convertView.findViewById(R.id.tabbb3);
                 
                 convertView.setTag(viewHolder);
             } else {
                 viewHolder = (ViewHolder) convertView.getTag();
             }

             viewHolder.textView1.setText(listitem.get(position).getLoginame());
             viewHolder.textView2.setText(listitem.get(position).getAmount()+"");
             viewHolder.textView3.setText(RSAUtils.formatTime(listitem.get(position).getCtime()));
             
             return convertView;
        }
    }
    /**
     * Holds the three text views of one row: login name, amount and formatted time.
     */
    private class ViewHolder {
    	TextView textView1, textView2, textView3;       
    }
	
	
	
}
