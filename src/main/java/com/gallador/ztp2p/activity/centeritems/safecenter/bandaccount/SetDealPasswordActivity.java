/*
 * Takes the first entry of the trade password, a six-digit password typed into a grid. When the
 * entry passes MyUtils.checkDealPassword, the screen forwards it to ResetDealPasswordActivity for
 * confirmation, together with the name, ID card and type received from BandAccountActivity. Views
 * are bound by xUtils annotation injection in onCreate. Nothing is sent to the server from this
 * screen.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.view.GridPasswordView;

/**
 * 首次设置交易密码
 *
 */
public class SetDealPasswordActivity extends Activity {
    @ViewInject(R.id.band_cancel)
    private TextView band_cancel;
    private Activity act;
    @ViewInject(R.id.openAccount)
    Button openAccount;// 开户
    @ViewInject(R.id.gpv_normal)
    private GridPasswordView gpvNormal;// 输入交易密码
    /**
     * Stays null until the grid reports input, so tapping the button before typing passes null to
     * the check.
     */
    private String dealPassword = null;

    private String idcard;
    private String realname;
    private String type;

    private SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setdealpassword);
        // Fills every @ViewInject field from the layout set just above; calling it before
        // setContentView would leave those fields unbound.
        ViewUtils.inject(this);
        act = this;
        sp = getSharedPreferences("info", MODE_PRIVATE);
        Typeface icon = Typeface.createFromAsset(
                getAssets(), ConstantUtils.iconPath);
        band_cancel.setTypeface(icon);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        realname = bundle.getString("realname");
        type = bundle.getString("type");
        // These three extras are only relayed onward: the ID card is already encrypted, while the
        // name and the type are not.
        idcard = bundle.getString("idcard");
        band_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordEditDeal();
        // Fires the grid's click handling as soon as the screen opens, without waiting for the
        // user to tap it.
        gpvNormal.performClick();
    }

    private void passwordEditDeal() {
        // 交易密码
        gpvNormal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            // dealPassword follows every edit, and checkDealPassword decides whether it is
            // acceptable, so a grid that is no longer full is refused.
            public void onTextChanged(String psw) {
                dealPassword = psw;
            }

            public void onInputFinish(String psw) {
                dealPassword = psw;
            }
        });
        // 开户
        openAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入的交易密码是否正确
                boolean checkDealPass = MyUtils
                        .checkDealPassword(dealPassword);
                if (checkDealPass) {
                    Intent intent = new Intent(act, ResetDealPasswordActivity.class);
                    // The password is passed in plain text; ResetDealPasswordActivity compares the
                    // second entry with it and encrypts it only when building the request.
                    intent.putExtra("passwd", dealPassword);
                    intent.putExtra("realname", realname);
                    intent.putExtra("type", type);
                    intent.putExtra("idcard", idcard);
                    startActivity(intent);
                } else {
                    MyUtils.showToast(act, "交易密码为6位数字");
                }
            }
        });
    }
}
