/*
 * Locks a button while a CountDownTimer runs and shows the whole seconds left, with the first two
 * characters in red. When the timer ends, flg picks one of three resend labels and makes the
 * button clickable again.
 */
package com.gallador.ztp2p.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class TimeCountUtil extends CountDownTimer {
    private Button btn;
    private int flg;//0表示手机验证吗，1表示语音验证码，2表示重新获取邮箱验证码
    private Activity mActivity;
    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn, int flg) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.mActivity = activity;
        this.btn = btn;
        this.flg = flg;
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        btn.setClickable(false);
        // Integer division drops the remainder, so 59999 ms shows as 59.
        btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        SpannableString msp = new SpannableString(btn.getText().toString());
        // Indices 0 to 2 colour "59" in "59秒…", but with one digit left they colour "5秒".
        msp.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(msp);
    }

    @Override
    public void onFinish() {
        // Any flg other than 0, 1 or 2 leaves the last countdown text and keeps the button
        // unclickable.
        if (flg == 0){
            btn.setText("重新获取手机验证码");
            btn.setClickable(true);
        }else if (flg == 1){
            btn.setText("重新获取语音验证码");
            btn.setClickable(true);
        } else if (flg == 2){
            btn.setText("重新获取邮箱验证码");
            btn.setClickable(true);
        }

    }
}
