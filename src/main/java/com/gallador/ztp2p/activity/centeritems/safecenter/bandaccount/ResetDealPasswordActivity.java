/*
 * Confirms the trade password by asking for it a second time, and when it matches the first entry
 * it sends the open-account request and then shows a success dialog. onCreate copies type, passwd,
 * idcard and realname from the Intent extras into the get* fields. The confirm handler encrypts
 * them into the unprefixed fields that make up the request map. For the length of the request the
 * button is disabled and a non-cancelable waiting dialog is shown, and both result callbacks undo
 * this. On success the "thirdPartyDepository" flag in the "info" preferences is set before the
 * success dialog appears.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.HomeActivity;
import com.gallador.ztp2p.activity.centeritems.items.IDCardActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.LoadingData;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.view.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交易密码二次验证
 */

public class ResetDealPasswordActivity extends Activity {
    private TextView reband_cancel;
    private Button openAccount;// 开户
    private GridPasswordView regpv_normal;// 输入交易密码
    private Typeface icon;
    private Activity ctx;
    /**
     * Holds whatever the grid currently contains and stays null until the user types, so a tap
     * before any input hands null to checkDealPassword.
     */
    private String dealPassword;
    private String getIdcard;
    private String getType;
    private String getPasswd;
    private String getRealname;

    /**
     * These four hold the values actually sent in the request and are filled only inside the
     * confirm handler, just before the map is built.
     */
    private String idcard;
    private String type;
    private String passwd;
    private String realname;
    private SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetdealpassword);
        ctx = this;
        reband_cancel = (TextView) findViewById(R.id.reband_cancel);
        openAccount = (Button) findViewById(R.id.openAccount);
        regpv_normal = (GridPasswordView) findViewById(R.id.regpv_normal);
        icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
        reband_cancel.setTypeface(icon);
        sp = getSharedPreferences("info", MODE_PRIVATE);

        Intent intent = getIntent();
        // getExtras is used without a null check, so this screen expects to be started with
        // extras, as SetDealPasswordActivity does.
        Bundle bundle = intent.getExtras();
        getType = bundle.getString("type");
        getPasswd = bundle.getString("passwd");
        getIdcard = bundle.getString("idcard");
        getRealname = bundle.getString("realname");

        responseDeal();
    }

    private void responseDeal() {
        reband_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        regpv_normal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            // dealPassword follows every edit, so a grid that is no longer full fails the check.
            public void onTextChanged(String psw) {
                dealPassword = psw;
            }

            public void onInputFinish(String psw) {
                dealPassword = psw;
            }
        });
        openAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format is checked first, and only a well-formed entry is compared with the
                // first one, so a short entry gets the format message rather than the mismatch
                // message.
                boolean checkDealPass = MyUtils.checkDealPassword(dealPassword);
                if (checkDealPass) {
                    if (!dealPassword.equals(getPasswd)) {
                        MyUtils.showToast(ctx, "两次输入交易密码不一致,请重新输入");
                    } else {
                        passwd = RSAUtils.encryptData(dealPassword, ctx);
                        // The real name arrives in plain text from the earlier screens; it is
                        // Base64-encoded first and the Base64 text is then RSA-encrypted, so the
                        // receiver must undo both layers.
                        realname = RSAUtils.encryptData(new String(Base64.encode(
                                getRealname.getBytes(), Base64.DEFAULT)), ctx);
                        // The ID card was already RSA-encrypted in BandAccountActivity and is sent
                        // exactly as received.
                        idcard = getIdcard;
                        type = RSAUtils.encryptData(getType, ctx);
                        // Disabling the button before the request stops a second tap from sending
                        // the open-account request again while the first one is still running.
                        openAccount.setClickable(false);
                        openAccount.setBackgroundColor(MyUtils.disableBlue);
                        View popShowView = LayoutInflater.from(ctx).inflate(
                                R.layout.activity_showxingyedialog, null);
                        final Dialog dialog = new AlertDialog.Builder(ctx).create();
                        // Because the dialog is non-cancelable, the back key cannot hide it; only
                        // the two callbacks below dismiss it.
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().setContentView(popShowView);
                        TextView pop_sure = (TextView) popShowView.findViewById(R.id.pop_xingyelogo);
                        pop_sure.setTypeface(icon);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("type", type);
                        map.put("passwd", passwd);
                        map.put("idcard", idcard);
                        map.put("realname", realname);
                        CustomHttpRequest request = new CustomHttpRequest(map, ctx,
                                ConstantUtils.openAccountUrl, true, false, true);
                        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

                            @Override
                            public void dealJsonImpl(JSONObject jsonResult, String msg) {
                                dialog.dismiss();
                                openAccount.setClickable(true);
                                openAccount.setBackgroundColor(MyUtils.enableBlue);
                                // commit writes synchronously, so the flag is already stored when
                                // the success dialog lets the user navigate away.
                                sp.edit().putBoolean("thirdPartyDepository", true).commit();
                                showSuccessPop();
                            }

                            @Override
                            public void businessInvalid(JSONObject jsonResult, int code, String msg) {
                                // On a business error the button is re-enabled for another try and
                                // the flag is left untouched; this callback itself shows no
                                // message.
                                dialog.dismiss();
                                openAccount.setClickable(true);
                                openAccount.setBackgroundColor(MyUtils.enableBlue);
                            }
                        });
                    }
                } else {
                    MyUtils.showToast(ctx, "交易密码为6位数字");
                }
            }
        });
    }

    /**
     * Reuses the withdrawal-success layout and rewrites its texts for the deposit-account case.
     * The dialog cannot be cancelled, so the user leaves it only through one of its two buttons.
     */
    private void showSuccessPop() {
        View popSuccessView = LayoutInflater.from(ctx).inflate(
                R.layout.withdrawalsuccesspop, null);
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(popSuccessView);
        TextView pop_success = (TextView) popSuccessView
                .findViewById(R.id.popwtd_success);
        Button pop_totalAccount = (Button) popSuccessView
                .findViewById(R.id.popwtd_totalAccount);
        Button pop_nowInvest = (Button) popSuccessView
                .findViewById(R.id.popwtd_accountDetail);
        TextView tvSuccess = (TextView) popSuccessView.findViewById(R.id.getetete);
        tvSuccess.setText("兴业银行存管系统开通成功！");
        pop_totalAccount.setText("我的账户");
        pop_nowInvest.setText("去绑卡充值");
        pop_success.setTypeface(icon);
        pop_totalAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至首页
                sp.edit().putBoolean("jump", true).commit();
                // The "jump" flag has already been committed when HomeActivity is opened through
                // LoadingData.
                LoadingData.showLoadingDig(ctx, HomeActivity.class);
                dialog.dismiss();
            }
        });
        pop_nowInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ID card screen for binding a card and topping up; this activity stays
                // on the back stack beneath it.
                startActivity(new Intent(ctx, IDCardActivity.class));
                dialog.dismiss();
            }
        });
    }

}
