/*
 * Lets the user choose how to prove identity before changing the email: with the bound phone or
 * with the current email. Each row starts the matching check screen without extras. Views come
 * from @ViewInject fields that ViewUtils.inject fills, so inject must run after setContentView and
 * before any of those fields is used.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;

/**
 * @Description 修改Email选择页
 */
public class UpdateEmailActivity extends Activity {
    @ViewInject(R.id.emailinearLayout)
    private LinearLayout emailinearLayout;
    @ViewInject(R.id.email_image)
    private TextView email_image;
    @ViewInject(R.id.telLinearLayout)
    private LinearLayout telLinearLayout;
    @ViewInject(R.id.tel_image)
    private TextView tel_image;

    @ViewInject(R.id.reback_textView)
    private TextView reback_textView;
    @ViewInject(R.id.title_textView)
    private TextView title_textView;

    private Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_fgpassword layout; only the title text is set here.
        setContentView(R.layout.activity_fgpassword);
        ViewUtils.inject(this);
        act = this;
        // One icon font serves the back, phone and email glyph views.
        Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
        reback_textView.setTypeface(icon);
        tel_image.setTypeface(icon);
        email_image.setTypeface(icon);
        title_textView.setText("修改邮箱");
        reback_textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each row only starts its screen and leaves this one on the stack, so backing out of a
        // check returns here.
        telLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, CheckTelUpEmailActivity.class);
                startActivity(intent);
            }
        });
        emailinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, CheckEmailUpEmailActivity.class);
                startActivity(intent);
            }
        });
    }
}
