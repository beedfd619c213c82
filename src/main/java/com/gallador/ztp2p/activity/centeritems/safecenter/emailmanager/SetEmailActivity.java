/*
 * Binds an email for the first time: the user enters an address, has a code mailed to it, and
 * submits both to the set-email endpoint. The code button checks and encrypts the address into
 * temail, starts a 60-second countdown and asks the server to check it. A success answer from that
 * check shows its message and stops the countdown, while businessInvalid leads to sendEmailCode.
 * sendEmailCode mails the code to temail and, on success, sets cliable, which commit requires
 * before it submits. A failed send or a rejected submission cancels the countdown so a new code
 * can be requested.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.centeritems.items.SafeCenterActivity;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetEmailActivity extends Activity {
    protected int bankcnt;
    /**
     * Created on each accepted code-button click and read by the failure handlers in sendEmailCode
     * and commit, which run only after such a click.
     */
    protected TimeCountUtil timer;
    private Context ctx;
    private Activity activity;
    private EditText emai_username;
    private EditText emai_code;
    private Button emai_count_down;
    private Button emai_commit;
    private TextView emaiBackImage;
    private SharedPreferences sp;
    private TextView textView_EmailTitle;
    private TextView textView_TextView;
    /**
     * Set to true only by sendEmailCode's success handler; commit refuses to submit until then,
     * and nothing here resets it.
     */
    private boolean cliable;
    /**
     * Shows the server message once a code is sent; cleared when a new code is requested.
     */
    private TextView smsCodeMsg;
    /**
     * Encrypted address from the latest accepted code-button click. sendEmailCode sends exactly
     * this value, while commit encrypts whatever the field holds at submit time.
     */
    private String temail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailupdatepassword);
        activity = this;
        ctx = this;
        textView_EmailTitle = (TextView) findViewById(R.id.textView_EmailTitle);
        textView_TextView = (TextView) findViewById(R.id.textView_TextView);
        emai_username = (EditText) findViewById(R.id.email_username);
        emai_code = (EditText) findViewById(R.id.email_code);
        emai_count_down = (Button) findViewById(R.id.email_count_down);
        emai_commit = (Button) findViewById(R.id.email_next);
        emaiBackImage = (TextView) findViewById(R.id.fg_emailBackImage);
        smsCodeMsg = (TextView) findViewById(R.id.smsCodeMsg);
        Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
        emaiBackImage.setTypeface(icon);
        textView_EmailTitle.setText("设置邮箱");
        emai_commit.setText("完成");
        textView_TextView.setText("邮箱地址  ");
        // Numeric-style keypad for the code field; no length filter is set, so
        // MyUtils.checkEmailCode alone decides what may be submitted.
        emai_code.setInputType(InputType.TYPE_CLASS_PHONE);
        sp = getSharedPreferences("info", 0);
        buttonResponce();
    }

    private void buttonResponce() {
        emaiBackImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emai_count_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = emai_username.getText().toString().trim();
                boolean cEmail = MyUtils.checkEmail(activity, username);
                if (cEmail) {
                    // 60000 ms total at 1000 ms steps gives 60 one-second ticks on the code
                    // button.
                    timer = new TimeCountUtil(activity, 60000L, 1000L, emai_count_down, 2);
                    timer.start();
                    // Clears the old send message so it is not shown while a new code is pending.
                    smsCodeMsg.setText("");
                    temail = RSAUtils.encryptData(username, activity);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("email", temail);
                    CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.checkEmailUrl, true, false, false);
                    request.handleResult(new CustomHttpRequest.DealJsonInterface() {
                        @Override
                        public void dealJsonImpl(JSONObject responceObj, String msg) {
                            // On a success answer from the check no code is mailed: the message is
                            // shown, the countdown is cancelled, and onFinish resets the button at
                            // once.
                            MyUtils.showToast(activity, msg);
                            timer.cancel();
                            timer.onFinish();
                        }

                        @Override
                        public void businessInvalid(JSONObject responceObj, int status, String msg) {
                            // Only the check's businessInvalid outcome leads on to mailing the
                            // code.
                            sendEmailCode();
                        }
                    });
                }
            }
        });

        emai_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole handler is skipped when MyUtils.isFastClick returns true.
                if (MyUtils.isFastClick() != true) {
                    String username = emai_username.getText().toString().trim();
                    boolean checkEmail = MyUtils.checkEmail(activity, username);
                    if (checkEmail) {
                        if (!cliable) {
                            MyUtils.showToast(activity, "请发送验证码");
                        } else {
                            String smsCode = emai_code.getText().toString().trim();
                            // If the code fails MyUtils.checkEmailCode, nothing is sent and commit
                            // stays enabled.
                            if (MyUtils.checkEmailCode(activity, smsCode)) {
                                // Disabled before the request and re-enabled in both result
                                // handlers, so any server answer restores it.
                                emai_commit.setClickable(false);
                                emai_commit.setBackgroundColor(MyUtils.disableBlue);
                                String email = RSAUtils.encryptData(username, activity);
                                String ecode = RSAUtils.encryptData(smsCode, activity);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("email", email);
                                map.put("ecode", ecode);
                                CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.setEmailUrl);
                                request.handleResult(new CustomHttpRequest.DealJsonInterface() {
                                    @Override
                                    public void dealJsonImpl(JSONObject responceObj, String msg) {
                                        MyUtils.showToast(activity, msg);
                                        Intent intent = new Intent(ctx, SafeCenterActivity.class);
                                        // CLEAR_TOP brings back a SafeCenterActivity already in
                                        // the task and drops the screens above it, and finish ends
                                        // this one either way.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        emai_commit.setClickable(true);
                                        emai_commit.setBackgroundColor(MyUtils.enableBlue);
                                        finish();
                                    }

                                    @Override
                                    public void businessInvalid(JSONObject responceObj, int status, String msg) {
                                        emai_commit.setClickable(true);
                                        emai_commit.setBackgroundColor(MyUtils.enableBlue);
                                        // Stops the countdown and resets the button, then sets the
                                        // retry label so the user can ask for a fresh code.
                                        timer.cancel();
                                        timer.onFinish();
                                        emai_count_down.setText("重新获取邮箱验证码");
                                        emai_count_down.setClickable(true);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Mails the code to temail, so it must follow a code-button click, which sets both temail and
     * timer. On success it opens the commit gate and shows the server message; on failure it stops
     * the countdown so the button works again.
     */
    private void sendEmailCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", temail);
        CustomHttpRequest request = new CustomHttpRequest(map, activity, ConstantUtils.sendECodeUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject responceObj, String msg) {
                cliable = true;
                smsCodeMsg.setText(msg);
            }

            @Override
            public void businessInvalid(JSONObject responceObj, int status, String msg) {
                timer.cancel();
                timer.onFinish();
            }
        });
    }

}
