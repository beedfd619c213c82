/*
 * Shows the personal account screen: either a logged-out layout with a login button, or the
 * account figures fetched from the server, laid out by whether a third-party depository account is
 * bound. Login state, the depository flag and the show-or-mask choice are kept in the private
 * "info" preferences. onStart, a pull-to-refresh and a login result each re-read them and call
 * initVariety. initVariety looks up the views again, resets the icons, then either calls
 * getAccountData or draws the logged-out layout. The account response fills the fields, after
 * which the layout, the entry-row handlers and the masking are applied in that order.
 */
package com.gallador.ztp2p.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.account.AccountActivity;
import com.gallador.ztp2p.activity.centeritems.account.MessageRemingdingActivity;
import com.gallador.ztp2p.activity.centeritems.account.RechargeActivity;
import com.gallador.ztp2p.activity.centeritems.items.AccountDetailActivity;
import com.gallador.ztp2p.activity.centeritems.items.CouponActivity;
import com.gallador.ztp2p.activity.centeritems.items.IDCardActivity;
import com.gallador.ztp2p.activity.centeritems.items.InviteFriendsActivity;
import com.gallador.ztp2p.activity.centeritems.items.MoreActivity;
import com.gallador.ztp2p.activity.centeritems.items.MyIntegrateActivity;
import com.gallador.ztp2p.activity.centeritems.items.MyInvestActivity;
import com.gallador.ztp2p.activity.centeritems.items.RebackPlanActivity;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount.BandAccountActivity;
import com.gallador.ztp2p.activity.logreg.LoginActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterFragment extends Fragment {

    /**
     * Sections and entry rows of the screen; initVariety looks each one up again on every run, so
     * they refer to the tree inflated by the latest onCreateView.
     */
    private LinearLayout linearLayout_Log, ll_logAvailable, linearLayout_def, ll_regAvailable, linearLayout_UserInfo,
            linearLayout_rank, linearLayout_pay, linearLayout_calendar, linearLayout_idcard, linearLayout_lock,
            linearLayout_ticket, linearLayout_choiceness, linearLayout_invite, linearLayout_more;

    /**
     * loginState decides between requesting the account data and drawing the logged-out layout;
     * bShowAccDetail is true when figures are shown and false when masked, persisted under
     * "showAccDetail" and defaulting to shown.
     */
    private Boolean loginState = false, bShowAccDetail = true;
    private Boolean openState;
    /**
     * Both hold the host activity taken in onCreate; act serves as the Context for intents and
     * assets, activity for toasts and dialogs.
     */
    private Context act;
    private Activity activity;
    /**
     * A bare placeholder until onCreateView replaces it with the inflated layout; every
     * findViewById goes through this field, and the fragment lifecycle runs onCreateView before
     * onStart calls initVariety.
     */
    private View view;
    private TextView username, totalAsset, uncollectedIncome, uncollectedPrincipal, freezeAmount,
            availableBalance, hide, show, smsDefIcon, smsIcon;
    private Button nowOpen, recharge;
    private SharedPreferences sp;
    /**
     * Filled from the account response. isbind starts empty, so neither account layout is drawn
     * until a response sets it to "1" or "0".
     */
    private String mobile, email, mtype, isbind, investnum, last_login_time, last_login_ip;
    /**
     * Account amounts from the response, with the "assets" key landing in total; they start at 0.0
     * and keep the last successfully parsed values across refreshes.
     */
    private double interest, receivable, total, frozen, available, profit;
    /**
     * msgcnt above zero shows the unread-message badge; a bankcnt of zero makes the recharge
     * button show the add-bank prompt instead of opening recharge.
     */
    private int msgcnt, bankcnt;
    private Typeface icon;
    private ScrollView manageList;

    /**
     * Groups thousands and keeps exactly two decimals; it is used only for total and available, so
     * 12345.6 prints as "12,345.60" and 0 as "0.00".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        activity = getActivity();
        // Typeface loaded once from assets; initVariety applies it to the glyph TextViews on each
        // run.
        icon = Typeface.createFromAsset(act.getAssets(), ConstantUtils.iconPath);
        // All state this screen persists is read from and written to these private "info"
        // preferences.
        sp = getActivity().getSharedPreferences("info", Activity.MODE_PRIVATE);
        openState = sp.getBoolean("thirdPartyDepository", false);
        loginState = sp.getBoolean("loginState", false);
        bShowAccDetail = sp.getBoolean("showAccDetail", true);
        // Starting empty rather than null lets the equals checks run safely before any response,
        // and none of them match "1" or "0" yet.
        isbind = "";
        view = new View(act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the placeholder from onCreate; every view looked up in initVariety comes from
        // this inflated tree.
        view = inflater.inflate(R.layout.activity_center, container, false);
        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.fragment_pulldown_center);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Waits 1500 ms before reloading. refreshComplete is called right after
                // initVariety returns, whether or not the account callback has run yet.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read again as onStart does, so a pull retries an account load that failed.
                        loginState = sp.getBoolean("loginState", false);
                        initVariety();
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when manageList is scrolled to its top; manageList is
                // assigned in initVariety, which onStart runs before the user can pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, manageList, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads all three flags each time the fragment starts, so a login or logout made on
        // another screen takes effect on return.
        openState = sp.getBoolean("thirdPartyDepository", false);
        loginState = sp.getBoolean("loginState", false);
        bShowAccDetail = sp.getBoolean("showAccDetail", true);
        initVariety();
    }

    /**
     * 登录返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 triggers a reload; any other code leaves the screen as onStart last
        // drew it.
        if (resultCode == 1) {
            loginState = sp.getBoolean("loginState", false);
            initVariety();
        }
    }

    /**
     * 根据第三方存管状态显示账户视图
     */
    private void showAccountView() {
        // Any isbind other than "1" or "0", including the initial empty string, draws neither
        // layout and leaves visibility as the XML and earlier runs set it.
        if (isbind.equals("1")) {
            showAccountViewWithThirdParty();
        } else if (isbind.equals("0")) {
            showAccountViewWithnoThirParty();
        }
    }

    private void initVariety() {

        // Views are looked up on each call instead of once, so the references always follow the
        // current view field.
        manageList = (ScrollView) view.findViewById(R.id.manageList);

        linearLayout_Log = (LinearLayout) view.findViewById(R.id.linearLayout_log);
        ll_logAvailable = (LinearLayout) view.findViewById(R.id.ll_logAvailable);
        linearLayout_def = (LinearLayout) view.findViewById(R.id.linearLayout_def);
        ll_regAvailable = (LinearLayout) view.findViewById(R.id.ll_regAvailable);
        linearLayout_UserInfo = (LinearLayout) view.findViewById(R.id.linearLayout_UserInfo);
        nowOpen = (Button) view.findViewById(R.id.nowOpen);
        recharge = (Button) view.findViewById(R.id.recharge);
        smsDefIcon = (TextView) view.findViewById(R.id.smsDefIcon);
        smsIcon = (TextView) view.findViewById(R.id.smsIcon);
        show = (TextView) view.findViewById(R.id.center_show);
        hide = (TextView) view.findViewById(R.id.center_hide);
        username = (TextView) view.findViewById(R.id.username);
        totalAsset = (TextView) view.findViewById(R.id.totalAsset);
        uncollectedIncome = (TextView) view.findViewById(R.id.uncollectedIncome);
        uncollectedPrincipal = (TextView) view.findViewById(R.id.uncollectedPrincipal);
        freezeAmount = (TextView) view.findViewById(R.id.freezeAmount);

        linearLayout_rank = (LinearLayout) view.findViewById(R.id.linearLayout_rank);
        linearLayout_pay = (LinearLayout) view.findViewById(R.id.linearLayout_pay);
        linearLayout_calendar = (LinearLayout) view.findViewById(R.id.linearLayout_calendar);
        linearLayout_idcard = (LinearLayout) view.findViewById(R.id.linearLayout_idcard);
        linearLayout_lock = (LinearLayout) view.findViewById(R.id.linearLayout_lock);
        linearLayout_ticket = (LinearLayout) view.findViewById(R.id.linearLayout_ticket);
        linearLayout_choiceness = (LinearLayout) view.findViewById(R.id.linearLayout_choiceness);
        linearLayout_invite = (LinearLayout) view.findViewById(R.id.linearLayout_invite);
        linearLayout_more = (LinearLayout) view.findViewById(R.id.linearLayout_more);

        TextView items_rank = (TextView) view.findViewById(R.id.items_rank);
        TextView items_pay = (TextView) view.findViewById(R.id.items_pay);
        TextView items_calendar = (TextView) view.findViewById(R.id.items_calendar);
        TextView items_idcard = (TextView) view.findViewById(R.id.items_idcard);
        TextView items_lock = (TextView) view.findViewById(R.id.items_lock);
        TextView items_ticket = (TextView) view.findViewById(R.id.items_ticket);
        TextView items_choiceness = (TextView) view.findViewById(R.id.items_choiceness);
        TextView items_more = (TextView) view.findViewById(R.id.items_more);
        TextView items_more_right = (TextView) view.findViewById(R.id.items_more_right);
        TextView items_invite = (TextView) view.findViewById(R.id.items_invite);
        TextView items_invite_right = (TextView) view.findViewById(R.id.items_invite_right);
        TextView items_choiceness_right = (TextView) view.findViewById(R.id.items_choiceness_right);
        TextView items_ticket_right = (TextView) view.findViewById(R.id.items_ticket_right);
        TextView items_lock_right = (TextView) view.findViewById(R.id.items_lock_right);
        TextView items_idcard_right = (TextView) view.findViewById(R.id.items_idcard_right);
        TextView items_calendar_right = (TextView) view.findViewById(R.id.items_calendar_right);
        TextView items_pay_right = (TextView) view.findViewById(R.id.items_pay_right);
        TextView items_rank_right = (TextView) view.findViewById(R.id.items_rank_right);

        smsDefIcon.setTypeface(icon);
        smsIcon.setTypeface(icon);

        show.setTypeface(icon);
        hide.setTypeface(icon);
        // Hides the message badge and puts the eye toggle in its shown state before each load;
        // showAccountViewWithThirdParty depends on this reset because it only ever turns the badge
        // on.
        smsDefIcon.setVisibility(View.VISIBLE);
        smsIcon.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);

        items_calendar.setTypeface(icon);
        items_choiceness.setTypeface(icon);
        items_idcard.setTypeface(icon);
        items_lock.setTypeface(icon);
        items_more.setTypeface(icon);
        items_invite.setTypeface(icon);
        items_pay.setTypeface(icon);
        items_rank.setTypeface(icon);
        items_ticket.setTypeface(icon);

        items_more_right.setTypeface(icon);
        items_invite_right.setTypeface(icon);
        items_calendar_right.setTypeface(icon);
        items_choiceness_right.setTypeface(icon);
        items_idcard_right.setTypeface(icon);
        items_lock_right.setTypeface(icon);
        items_pay_right.setTypeface(icon);
        items_rank_right.setTypeface(icon);
        items_ticket_right.setTypeface(icon);

        // When logged in, the entry rows get their handlers only after a successful response in
        // getAccountData; until then they keep any listeners set by an earlier run.
        if (loginState) {
            getAccountData();
        } else {
            showLoginView();
            ManagementItemClick();
        }
    }

    private void ShowAccDetail(Boolean open) {
        // true shows the real figures with the show glyph clickable; false swaps to the hide glyph
        // and masks all five fields with "****".
        if (open) {
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
            show.setClickable(true);
            hide.setClickable(false);

            // total and available go through decimalFormat, while the other three use Double's
            // default text, so 12.5 prints as "12.5" and 1000000.0 as "1000000.0".
            totalAsset.setText("" + decimalFormat.format(total));
            uncollectedIncome.setText("" + interest);
            uncollectedPrincipal.setText("" + receivable);
            freezeAmount.setText("" + frozen);
            availableBalance.setText("" + decimalFormat.format(available));
        } else {
            show.setVisibility(View.GONE);
            hide.setVisibility(View.VISIBLE);
            show.setClickable(false);
            hide.setClickable(true);

            totalAsset.setText("****");
            uncollectedIncome.setText("****");
            uncollectedPrincipal.setText("****");
            freezeAmount.setText("****");
            availableBalance.setText("****");
        }
    }

    /**
     * 无第三方托管
     */
    private void showAccountViewWithnoThirParty() {
        // Layout for a logged-in user without a bound depository: user info and the log row are
        // visible, and ll_regAvailable is shown in place of ll_logAvailable.
        linearLayout_UserInfo.setVisibility(View.VISIBLE);
        linearLayout_def.setVisibility(View.GONE);
        linearLayout_Log.setVisibility(View.VISIBLE);

        ll_logAvailable.setVisibility(View.GONE);
        ll_regAvailable.setVisibility(View.VISIBLE);

        smsDefIcon.setVisibility(View.VISIBLE);
        if (msgcnt > 0) {
            smsIcon.setVisibility(View.VISIBLE);
        } else {
            smsIcon.setVisibility(View.GONE);
        }
        // Looked up here but not filled; ShowAccDetail writes it after this method returns.
        availableBalance = (TextView) view.findViewById(R.id.availableBalance);
        username.setText(mobile);
        totalAsset.setText("" + decimalFormat.format(total));
        uncollectedIncome.setText("" + interest);
        uncollectedPrincipal.setText("" + receivable);
        freezeAmount.setText("" + frozen);

        // dealEye forces the shown state and registers the toggle handlers; a saved masked choice
        // is applied afterwards by ShowAccDetail.
        dealEye();

        linearLayout_Log.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isbind is read when the row is clicked, not when the listener is set; without
                // "1" the click only shows a toast asking the user to open the depository first.
                if (isbind.equals("1")) {
                    Intent intent = new Intent(act, AccountActivity.class);
                    intent.putExtra("thirdPartyDepository", false);
                    startActivity(intent);
                } else {
                    MyUtils.showToast(activity, "请先开通第三方银行存管");
                }
            }
        });
        // The open button leads to the bank-account binding screen.
        nowOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, BandAccountActivity.class);
                startActivity(intent);
            }
        });
        smsDefIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, MessageRemingdingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Forces the shown state and registers both toggle handlers; each tap flips bShowAccDetail,
     * redraws the figures through ShowAccDetail and stores the choice so the next onStart restores
     * it.
     */
    private void dealEye() {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
        show.setClickable(true);
        hide.setClickable(false);

        hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowAccDetail = true;
                ShowAccDetail(bShowAccDetail);

                // commit writes synchronously, so the choice is stored before this returns and
                // before any later onStart reads it.
                sp.edit().putBoolean("showAccDetail", bShowAccDetail).commit();
            }
        });

        show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowAccDetail = false;
                ShowAccDetail(bShowAccDetail);

                sp.edit().putBoolean("showAccDetail", bShowAccDetail).commit();
            }
        });
    }

    /**
     * 设置登录页面
     */
    private void showLoginView() {
        // Logged-out layout: only the default block with its login button is visible, while user
        // info, the log row and both available blocks are hidden.
        linearLayout_def.setVisibility(View.VISIBLE);
        linearLayout_Log.setVisibility(View.GONE);

        ll_logAvailable.setVisibility(View.GONE);
        ll_regAvailable.setVisibility(View.GONE);

        linearLayout_UserInfo.setVisibility(View.GONE);

        Button registLogin = (Button) view.findViewById(R.id.registLogin);
        registLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 有第三方存管
     */
    private void showAccountViewWithThirdParty() {
        linearLayout_UserInfo.setVisibility(View.VISIBLE);
        linearLayout_def.setVisibility(View.GONE);
        linearLayout_Log.setVisibility(View.VISIBLE);

        ll_logAvailable.setVisibility(View.VISIBLE);
        ll_regAvailable.setVisibility(View.GONE);

        smsDefIcon.setVisibility(View.VISIBLE);
        dealEye();
        // Only turns the badge on; the hidden state comes from the reset in initVariety that runs
        // before every load.
        if (msgcnt > 0) {
            smsIcon.setVisibility(View.VISIBLE);
        }

        availableBalance = (TextView) view.findViewById(R.id.availableBalance);
        // A local that hides the recharge field; both come from the same view id in the same tree,
        // so the listener is set on the same button.
        Button recharge = (Button) view.findViewById(R.id.recharge);
        username.setText(mobile);
        totalAsset.setText("" + decimalFormat.format(total));
        uncollectedIncome.setText("" + interest);
        uncollectedPrincipal.setText("" + receivable);
        freezeAmount.setText("" + frozen);
        // Written here and then again by ShowAccDetail, which may replace it with the mask.
        availableBalance.setText("" + decimalFormat.format(available));

        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
        linearLayout_Log.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isbind.equals("1")) {
                    // Passes the figures and counts from the last response as extras, with
                    // thirdPartyDepository set to true.
                    Intent intent = new Intent(act, AccountActivity.class);

                    intent.putExtra("thirdPartyDepository", true);
                    intent.putExtra("total", total);
                    intent.putExtra("available", available);
                    intent.putExtra("receivable", receivable);
                    intent.putExtra("interest", interest);
                    intent.putExtra("frozen", frozen);
                    intent.putExtra("profit", profit);
                    intent.putExtra("investnum", investnum);
                    intent.putExtra("bankcnt", bankcnt);
                    startActivity(intent);
                } else {
                    MyUtils.showToast(activity, "请先开通第三方银行存管");
                }
            }
        });

        recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isbind.equals("1")) {
                    // With the depository bound, zero bank cards shows the add-bank prompt instead
                    // of opening recharge; when it is not bound, showKTCG is shown instead.
                    if (bankcnt == 0) {
                        MyUtils.showAddBank(activity, false);
                    } else {
                        startActivity(new Intent(act, RechargeActivity.class));
                    }
                } else {
                    MyUtils.showKTCG(activity, false);
                }
            }
        });
        smsDefIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, MessageRemingdingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 个人中心各功能入口的点击事件
     */
    private void ManagementItemClick() {
        // Logged in, each row opens its own screen, and the ID card row additionally requires
        // isbind "1"; logged out, every row except "more" opens the login screen.
        if (loginState) {

            itemClickResponse(linearLayout_rank, AccountDetailActivity.class);
            itemClickResponse(linearLayout_pay, MyInvestActivity.class);
            itemClickResponse(linearLayout_calendar, RebackPlanActivity.class);
            linearLayout_idcard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isbind.equals("1")) {
                        startActivity(new Intent(act, IDCardActivity.class));
                    } else {
                        MyUtils.showKTCG(activity, false);
                    }
                }
            });
            itemClickResponse(linearLayout_lock, SafeCenterActivity.class);
            itemClickResponse(linearLayout_ticket, CouponActivity.class);
            itemClickResponse(linearLayout_choiceness, MyIntegrateActivity.class);
            itemClickResponse(linearLayout_invite, InviteFriendsActivity.class);
            itemClickResponse(linearLayout_more, MoreActivity.class);

        } else {
            itemClickResponse(linearLayout_rank, LoginActivity.class);
            itemClickResponse(linearLayout_pay, LoginActivity.class);
            itemClickResponse(linearLayout_calendar, LoginActivity.class);
            itemClickResponse(linearLayout_idcard, LoginActivity.class);
            itemClickResponse(linearLayout_lock, LoginActivity.class);
            itemClickResponse(linearLayout_ticket, LoginActivity.class);
            itemClickResponse(linearLayout_choiceness, LoginActivity.class);
            itemClickResponse(linearLayout_invite, LoginActivity.class);
            // The more row opens MoreActivity in both states, so it is reachable without logging
            // in.
            itemClickResponse(linearLayout_more, MoreActivity.class);
        }

    }

    /**
     * 点击响应
     */
    private void itemClickResponse(LinearLayout linearLayout, final Class<? extends Activity> clazz) {
        // The listener captures clazz; if starting the activity throws, the exception is caught
        // and printed, and the click then has no visible effect.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(act, clazz));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getAccountData() {
        // The account request is sent with an empty parameter map.
        Map<String, String> params = new HashMap<>();
        CustomHttpRequest request = new CustomHttpRequest(params, activity, ConstantUtils.accountViewUrl, true, false, true);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject response, String message) {
                try {
                    // Every key is required: a missing one throws JSONException, which leaves the
                    // fields read before it updated and skips the redraw below.
                    JSONObject data = response.getJSONObject("data");
                    mobile = data.getString("mobile");
                    interest = data.getDouble("interest");
                    receivable = data.getDouble("receivable");
                    frozen = data.getDouble("frozen");
                    total = data.getDouble("assets");
                    available = data.getDouble("available");
                    profit = data.getDouble("profit");
                    investnum = data.getString("investnum");
                    email = data.getString("email");
                    isbind = data.getString("isbind");
                    msgcnt = data.getInt("msgcnt");
                    bankcnt = data.getInt("bankcnt");
                    // Only a bound account writes the flag; a response with isbind "0" never
                    // clears a stored true.
                    if (isbind.equals("1")) {
                        sp.edit().putBoolean("thirdPartyDepository", true).commit();
                    }
                    // The order matters. showAccountView looks up availableBalance, which
                    // ShowAccDetail then writes to, and ShowAccDetail must run last to override
                    // the eye state set by dealEye.
                    showAccountView();
                    ManagementItemClick();
                    ShowAccDetail(bShowAccDetail);
                } catch (JSONException e) {
                    // On a parse failure only the stack trace is printed; the screen keeps its
                    // previous layout and the entry rows keep their earlier listeners.
                    e.printStackTrace();
                }
            }

            @Override
            public void businessInvalid(JSONObject response, int retCode, String retMsg) {
                // A business-level failure falls back to the logged-out layout and the
                // login-routing entry handlers, which ManagementItemClick picks by loginState.
                loginState = false;
                showLoginView();
                ManagementItemClick();
            }
        });
    }
}
