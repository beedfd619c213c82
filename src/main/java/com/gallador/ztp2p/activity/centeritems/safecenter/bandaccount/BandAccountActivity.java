/*
 * Collects a real name and an ID card number, checks both through MyUtils, and starts the
 * deposit-account setup chain by handing them to SetDealPasswordActivity. onCreate binds the views
 * first and then calls responseData to attach the three click handlers, so every view field is set
 * before any handler can run. The ID card number leaves this screen already RSA-encrypted. The
 * name is passed as typed and is encrypted later, in ResetDealPasswordActivity.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;

/**
 * 绑定三方账户
 *
 */
public class BandAccountActivity extends Activity {
    private TextView band_cancel;
    private Activity act;
    private Button band_next;// 下一步按钮
    private EditText real_username;// 真实姓名
    private EditText real_idcard;// 真实身份证号

    private Typeface icon;
    private TextView explain;
    private SharedPreferences sp;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandaccount);
        act = this;
        // The cancel TextView is drawn with this icon font, so its text shows as a glyph rather
        // than as letters.
        icon = Typeface.createFromAsset(
                getAssets(), ConstantUtils.iconPath);
        band_cancel = (TextView) findViewById(R.id.band_cancel);
        explain = (TextView) findViewById(R.id.explain);
        real_username = (EditText) findViewById(R.id.real_username);
        real_idcard = (EditText) findViewById(R.id.real_idcard);
        band_next = (Button) findViewById(R.id.band_next);
        sp = getSharedPreferences("info", MODE_PRIVATE);
        band_cancel.setTypeface(icon);
        responseData();
    }

    private void responseData() {
        band_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 说明
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(act, ThirdPartyDepositoryActivity.class));
            }
        });
        // 下一步,跳转至开通三方页面
        band_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editName = real_username.getText().toString().trim();
                // The name is checked before the ID card field is even read, and a failed check
                // returns at once, so a tap with a bad name never reaches the ID card check.
                boolean checkName = MyUtils.checkName(act, editName);
                if (!checkName) {
                    return;
                }
                String realname = editName;
                String editIdcard = real_idcard.getText().toString().trim();
                boolean idcard_right = MyUtils.checkIdcard(act, editIdcard);
                if (!idcard_right) {
                    return;
                }
                // Only the ID card is encrypted here; ResetDealPasswordActivity forwards it
                // unchanged, so encrypting it again on a later screen would double-encrypt it.
                String idcard = RSAUtils.encryptData(editIdcard, act);
                Intent intent = new Intent(act, SetDealPasswordActivity.class);
                intent.putExtra("idcard", idcard);
                intent.putExtra("realname", realname);
                // The type travels as the plain string "1" and is RSA-encrypted only when
                // ResetDealPasswordActivity builds the open-account request.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
    }
}
