/*
 * Screen for completing a saved bank card's opening location and branch. onCreate reads a record
 * id from the starting intent and requests the holder's name and ID number and the card's number,
 * bank name and bank code. Tapping the address row opens a province list and then a city list, and
 * the two picks fill num1 and num2. Tapping the detail row loads the branches for num2 and the
 * stored bankcode, and the pick fills org_codes. The next button needs all three, encrypts them
 * with the record id, posts them, and on success moves on to IDCardActivity.
 */
package com.gallador.ztp2p.activity.centeritems.bankcard;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.IDCardActivity;
import com.gallador.ztp2p.bean.ProvinceBean;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the picked codes in fields across three chained dialogs, so the submit handler can read
 * what the dialog callbacks wrote.
 */
public class SetDateBakCard extends Activity {

    @ViewInject(R.id.bk_telBackImage)
    private TextView bk_telBackImage;
    @ViewInject(R.id.update_bank_title)
    private TextView update_bank_title;
    @ViewInject(R.id.bk_righticon1)
    private TextView bk_righticon1;
    @ViewInject(R.id.bk_righticon2)
    private TextView bk_righticon2;
    @ViewInject(R.id.bk_name)
    private TextView bk_name;
    @ViewInject(R.id.bk_idcard)
    private TextView bk_idcard;
    @ViewInject(R.id.bk_number)
    private TextView bk_number;
    @ViewInject(R.id.bk_hang)
    private TextView bk_hang;
    @ViewInject(R.id.bk_address)
    private TextView bk_address;
    @ViewInject(R.id.bk_adddetail)
    private TextView bk_adddetail;
    @ViewInject(R.id.bk_next)
    private Button bk_next;
    @ViewInject(R.id.ccc)
    private LinearLayout ccc;
    @ViewInject(R.id.ddd)
    private LinearLayout ddd;
    /**
     * The activity itself, used as the Context for inflaters, toasts, HTTP requests and RSAUtils
     * encryption inside the anonymous listeners.
     */
    private Activity act;
    /**
     * dialog holds the province list, dialog1 the city list and dialog2 the branch list; they are
     * fields so the item click handlers can dismiss them.
     */
    private AlertDialog dialog, dialog1, dialog2;
    /**
     * Backing list for the province adapter, cleared and refilled on each successful province
     * response; the adapter reads it live by position.
     */
    private List<ProvinceBean> proList;
    /**
     * Backing list for the city adapter, cleared before each city response is parsed.
     */
    private List<ProvinceBean.City.County> couList;
    /**
     * Backing list for the branch adapter; each entry pairs the code later sent as org_code with
     * the name shown to the user.
     */
    private List<ProvinceBean.BankAdd> bankAddList;
    private String num1, num2, org_codes; // num1对应省份的处理数据 ； num2 对应城市的处理数据 ； org_codes 对应开户行的处理数据
    private String str, str1; // str对应页面上地区的展示； str1 省份的展示
    private SharedPreferences sp;
    private String bankcode; // 查询银行卡的信息，返回对应的值
    /**
     * Record id taken from the intent extras; it is sent, encrypted, both when loading the card
     * data and when submitting.
     */
    private String recid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatebankcard);
        ViewUtils.inject(this);
        act = this;
        sp = this.getSharedPreferences("info", MODE_PRIVATE);
        // Icon font loaded from assets so the back arrow and the two right-hand arrow views draw
        // glyphs instead of plain text.
        Typeface icon = Typeface.createFromAsset(this.getAssets(), ConstantUtils.iconPath);
        bk_telBackImage.setTypeface(icon);
        bk_righticon1.setTypeface(icon);
        bk_righticon2.setTypeface(icon);
        update_bank_title.setText("完善银行卡信息");

        proList = new ArrayList<ProvinceBean>();
        couList = new ArrayList<ProvinceBean.City.County>();
        bankAddList = new ArrayList<ProvinceBean.BankAdd>();
        Intent intent1 = getIntent();
        // The activity must be started with extras, since getExtras() returns null otherwise and
        // the next call would throw; recid is null if the "recid" key is absent.
        Bundle bd = intent1.getExtras();
        recid = bd.getString("recid");

        // Both requests are built in onCreate, and each callback fills only its own views, so the
        // user and card rows come in independently.
        getUserInfo();
        getBkInfo();
        responseClick();
    }

    private void responseClick() {
        bk_telBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ccc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出省份和城市的
                showProvincePop();
            }

        });
        ddd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddDetailPop();
            }

        });
        bk_next.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps so a double tap cannot send two submissions.
                if (!MyUtils.isFastClick()) {
                    // Checks run in order: the province and city must both be chosen before the
                    // branch is checked, so a user missing everything sees only the address
                    // prompt.
                    if (num1 == null || num2 == null) {  // num1 对应省份 , num2对应城市
                        MyUtils.showToast(act, "请选择开户地址");
                    } else if (org_codes == null) {  // orgcodes 为开户行的数据
                        MyUtils.showToast(act, "请选择详细地址");
                    } else {
                        // The button stays disabled and dimmed while the request runs; both
                        // callbacks below restore it, so a business error leaves it usable again.
                        bk_next.setClickable(false);
                        bk_next.setBackgroundColor(MyUtils.disableBlue);
                        // 加密数据的处理
                        String province = RSAUtils.encryptData(num1, act);
                        String county = RSAUtils.encryptData(num2, act);
                        String orgCode = RSAUtils.encryptData(org_codes, act);
                        String recids = RSAUtils.encryptData(recid, act);

                        Map<String, String> map = new HashMap<String, String>();
                        // 上传的数据信息
                        map.put("province", province);
                        map.put("county", county);
                        map.put("org_code", orgCode);
                        map.put("recid", recids);
                        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.updateCardUrl);
                        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
                            @Override
                            public void dealJsonImpl(JSONObject json, String info) {
                                // On success the ID card screen is started and this one is closed,
                                // so Back does not return to the finished form.
                                Intent it = new Intent(act, IDCardActivity.class);
                                startActivity(it);
                                bk_next.setClickable(true);
                                bk_next.setBackgroundColor(MyUtils.enableBlue);
                                finish();
                            }

                            @Override
                            public void businessInvalid(JSONObject json, int code, String msg) {
                                bk_next.setClickable(true);
                                bk_next.setBackgroundColor(MyUtils.enableBlue);
                            }
                        });
                    }

                }
            }

        });
    }

    /**
     * Same dialog recipe as the province and city pickers: the content view is set after show() so
     * the custom list replaces the layout that AlertDialog sets up when it is first shown.
     */
    protected void showAddDetailPop() {
        View view = LayoutInflater.from(act).inflate(R.layout.activity_privince, null);
        dialog2 = new AlertDialog.Builder(act).create();
        dialog2.setCancelable(true);
        dialog2.show();
        dialog2.setContentView(view);
        // All three dialogs inflate the same layout and reuse its province_listview, and only the
        // adapter differs.
        ListView listView = (ListView) view.findViewById(R.id.province_listview);

        getAddDetail(listView);
    }

    /**
     * Sends the encrypted city code num2 and the encrypted bankcode from getBkInfo, and expects a
     * "data" array whose objects carry "code" and "bankname".
     */
    private void getAddDetail(final ListView listView) {
        String county = RSAUtils.encryptData(num2, act);   // 开户城市
        String bankcodes = RSAUtils.encryptData(bankcode, act);  // 开户银行的信息数据
        Map<String, String> map = new HashMap<String, String>();
        map.put("county", county);   // 开户城市
        map.put("bankcode", bankcodes);  // 银行编号
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBkCountyPwUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject json, String info) {
                try {
                    JSONArray array = json.getJSONArray("data");
                    bankAddList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ProvinceBean bean = new ProvinceBean();
                        // BankAdd is an inner class, so a throwaway ProvinceBean is created only
                        // to serve as its enclosing instance.
                        ProvinceBean.BankAdd add = bean.new BankAdd();
                        add.setCode(object.getString("code"));
                        add.setDescription(object.getString("bankname"));
                        bankAddList.add(add);
                    }
                    // The adapter is attached only after every entry parses; if any object lacks
                    // "code" or "bankname", the dialog stays open with an empty list.
                    initBankListView(listView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void businessInvalid(JSONObject json, int code, String msg) {

            }
        });
    }

    /**
     * The adapter reads bankAddList by position, so count, items and rows always match the list as
     * last filled.
     */
    private void initBankListView(ListView listView) {
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder2 vh2;
                // Standard holder reuse: a recycled row keeps its TextView in the tag, so
                // findViewById runs only when a row is first inflated.
                if (convertView == null) {
                    vh2 = new ViewHolder2();
                    convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
                    vh2.address_item = (TextView) convertView.findViewById(R.id.address_items);
                    convertView.setTag(vh2);
                } else {
                    vh2 = (ViewHolder2) convertView.getTag();
                }
                ProvinceBean.BankAdd address = bankAddList.get(position);
                vh2.address_item.setText(address.getDescription());
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {

                return bankAddList.get(position).getDescription();
            }

            @Override
            public int getCount() {
                return bankAddList.size();
            }
        });
        // Choosing a branch shows its name, stores its code in org_codes (the last field the
        // submit check requires), and closes the branch dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   // 开户行地址的内容在此处理
                bk_adddetail.setText(bankAddList.get(position).getDescription());
                org_codes = bankAddList.get(position).getCode();
                dialog2.dismiss();
            }
        });
    }

    /**
     * Caches the single text view of a branch row.
     */
    private class ViewHolder2 {
        TextView address_item;
    }

    protected void showProvincePop() {
        View view = LayoutInflater.from(act).inflate(R.layout.activity_privince, null);
        dialog = new AlertDialog.Builder(act).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.province_listview);

        getProvince(listView);  // 处理加载省份的数据
    }

    /**
     * Asks for the province list by sending the fixed string "dictBankProvince", encrypted, under
     * the "redis" parameter; the reply's "data" array carries "province" codes and "description"
     * names.
     */
    private void getProvince(final ListView listView) {
        Map<String, String> map = new HashMap<String, String>();
        String redis = RSAUtils.encryptData("dictBankProvince", act);
        map.put("redis", redis);
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getCardProvinceUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

            @Override
            public void dealJsonImpl(JSONObject json, String info) {
                try {
                    JSONArray array = json.getJSONArray("data");
                    proList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ProvinceBean bean = new ProvinceBean();
                        bean.setProvince(object.getString("province"));
                        bean.setDescription(object.getString("description"));
                        proList.add(bean);
                    }
                    // As with branches, a parse failure on any entry skips the adapter entirely
                    // and leaves the province dialog blank.
                    initListView(listView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void businessInvalid(JSONObject json, int code, String msg) {

            }
        });
    }

    private void initListView(ListView listView) {
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh;
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
                    vh.address_item = (TextView) convertView.findViewById(R.id.address_items);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                ProvinceBean provinces = proList.get(position);
                vh.address_item.setText(provinces.getDescription());
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return proList.get(position).getDescription();
            }

            @Override
            public int getCount() {
                return proList.size();
            }
        });
        // Picking a province keeps its name in str1 for display and its code in num1, then opens
        // the city dialog on top without closing the province dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 获得对应的省份的数据处理

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                str1 = proList.get(position).getDescription();
                num1 = proList.get(position).getProvince();
                showCountyPop();
            }
        });
    }

    protected void showCountyPop() {
        View view = LayoutInflater.from(act).inflate(R.layout.activity_privince, null);
        dialog1 = new AlertDialog.Builder(act).create();
        dialog1.setCancelable(true);
        dialog1.show();
        dialog1.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.province_listview);

        getCounty(listView);  // 显示对应县市的内容
    }

    /**
     * Loads the cities of the province in num1, which the province click has just set; each entry
     * gives an "id" (later num2) and a "description".
     */
    private void getCounty(final ListView listView) {
        Map<String, String> map = new HashMap<String, String>();
        String province = RSAUtils.encryptData(num1, act);
        map.put("province", province);   // 对应省份的处理数据
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBkCityPwUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

            @Override
            public void dealJsonImpl(JSONObject json, String info) {
                try {
                    JSONArray array = json.getJSONArray("data");
                    couList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ProvinceBean bean = new ProvinceBean();
                        ProvinceBean.City city = bean.new City();
                        // County is an inner class of City, which is an inner class of
                        // ProvinceBean, so two throwaway outer objects are needed to build each
                        // entry.
                        ProvinceBean.City.County county = city.new County();
                        county.setId(object.getString("id"));
                        county.setDescription(object.getString("description"));
                        couList.add(county);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the other two loaders, the adapter is attached even when parsing throws;
                // if the third object lacks "id", the first two cities are still listed.
                initCountyListView(listView);
            }

            @Override
            public void businessInvalid(JSONObject json, int code, String msg) {

            }
        });
    }

    /**
     * Mirrors the province adapter but reads couList.
     */
    private void initCountyListView(ListView listView) {
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder1 vh1;
                if (convertView == null) {
                    vh1 = new ViewHolder1();
                    convertView = LayoutInflater.from(act).inflate(R.layout.address_item, null);
                    vh1.address_item = (TextView) convertView.findViewById(R.id.address_items);
                    convertView.setTag(vh1);
                } else {
                    vh1 = (ViewHolder1) convertView.getTag();
                }
                ProvinceBean.City.County address = couList.get(position);
                vh1.address_item.setText(address.getDescription());
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return couList.get(position).getDescription();
            }

            @Override
            public int getCount() {
                return couList.size();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 获得对应县市的一个数据类型
                // The shown address joins the province and city names with one space, so province
                // "A" and city "B" display as "A B"; num2 takes the city id.
                str = str1 + " " + couList.get(position).getDescription();
                num2 = couList.get(position).getId();
                // Both dialogs are closed here because the province dialog was left open beneath
                // the city dialog.
                dialog.dismiss();
                dialog1.dismiss();
                bk_address.setText(str);


            }
        });
    }

    /**
     * Loads the card behind recid; the reply's "data" object must have "account", "bankname" and
     * "bankcode", or none of the three fields is used.
     */
    private void getBkInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("recid", RSAUtils.encryptData(recid, act));
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getBanDCardDataUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject json, String info) {
                try {
                    JSONObject object = json.getJSONObject("data");

                    String account = object.getString("account");  // 初始化返回卡号
                    String bankname = object.getString("bankname"); // 初始化的结果对应的银行名字
                    // bankcode stays null until this response parses, and getAddDetail sends
                    // whatever value it holds at that moment.
                    bankcode = object.getString("bankcode");

                    bk_number.setText(account);
                    bk_hang.setText(bankname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void businessInvalid(JSONObject json, int code, String msg) {

            }
        });
    }

    /**
     * Row holder for the province list; it has the same shape as the other two holders.
     */
    private class ViewHolder {
        TextView address_item;
    }

    /**
     * Row holder for the city list.
     */
    private class ViewHolder1 {
        TextView address_item;
    }

    /**
     * Sends an empty parameter map and fills the read-only name and ID number rows from the
     * "realname" and "idcard" fields of the reply's "data" object.
     */
    private void getUserInfo() {

        Map<String, String> map = new HashMap<String, String>();
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.getUserDataUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

            @Override
            public void dealJsonImpl(JSONObject json, String info) {
                try {
                    JSONObject object = json.getJSONObject("data");
                    String name = object.getString("realname");
                    String idcard = object.getString("idcard");
                    bk_name.setText(name);
                    bk_idcard.setText(idcard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override

            public void businessInvalid(JSONObject json, int code, String msg) {

            }
        });
    }
}
