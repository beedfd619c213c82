/*
 * Runs the email branch of password recovery: the user enters an email, requests a code, then
 * submits the code, and on success moves on to NewPassword. A count-down click validates the
 * address, encrypts it through RSAUtils, starts the button timer and builds a signed parameter
 * map. A worker thread posts that map to the email-check endpoint and, only if the answer is state
 * "0", to the send-code endpoint. That second success sets cliable on the UI thread, and the
 * commit handler refuses to submit until it is set. The commit click builds its own signed map
 * with the encrypted email and code and posts it to the code-check endpoint.
 */
package com.gallador.ztp2p.activity.logreg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.net.HttpPostUtils;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.MD5Utils;
import com.gallador.ztp2p.utils.MyUtils;
import com.gallador.ztp2p.utils.RSAUtils;
import com.gallador.ztp2p.utils.TimeCountUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePasswordByEmailActivity extends Activity {

    /**
     * Both ctx and activity hold this same instance, set in onCreate; the anonymous listeners use
     * them where the outer activity is needed.
     */
    private Context ctx;
    private Activity activity;
    private EditText emai_username;
    private EditText emai_code;
    private Button emai_count_down;
    private Button emai_commit;
    private TextView emaiBackImage;

    /**
     * Replaced by a new instance on every valid count-down click, so it is null until the first
     * one; the commit failure branch cancels whichever instance is current.
     */
    protected TimeCountUtil timer;
    /**
     * Timestamp, nonce, signature, key and encrypted email of the latest code request; each
     * count-down click overwrites them before building tmap from them.
     */
    private String ttimestamp;
    private String tnonce;
    private String tsignature;
    private String trsaKey;
    private String temail;
    /**
     * Parameters of the latest code request. The worker thread reads this field rather than a
     * captured copy, so each post sends whatever map the field holds when the call is reached.
     */
    private HashMap<String, String> tmap;
    /**
     * Becomes true on the UI thread once the send-code endpoint answers state "0". Nothing in this
     * class sets it back to false, so one successful send unlocks the commit button for the rest
     * of the activity's life.
     */
    private boolean cliable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailupdatepassword);
        activity = this;
        ctx = this;

        // These lookups must follow setContentView, because findViewById searches the layout that
        // call inflates.
        emai_username = (EditText) findViewById(R.id.email_username);
        emai_code = (EditText) findViewById(R.id.email_code);
        emai_count_down = (Button) findViewById(R.id.email_count_down);
        emai_commit = (Button) findViewById(R.id.email_next);

        // 设置返回图标
        emaiBackImage = (TextView) findViewById(R.id.fg_emailBackImage);
        // Loads the font at ConstantUtils.iconPath from assets, so the back TextView's text is
        // drawn in that icon font.
        Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
        emaiBackImage.setTypeface(icon);
        // 设置输入格式
        emai_code.setInputType(InputType.TYPE_CLASS_PHONE);

        // 返回按钮响应时间，点击获取验证码响应的时间及提交的响应事件
        buttonResponce();
    }

    /**
     * 返回按钮响应时间，点击获取验证码响应的时间及提交的响应事件
     */
    private void buttonResponce() {
        // 返回按钮
        emaiBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() only closes this screen; worker threads that have already started keep
                // running to the end.
                finish();

            }
        });
        // 邮箱验证码倒计时
        emai_count_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 验证邮箱号的接口
                final String emailUrl = ConstantUtils.checkEmailUrl;
                // 发送验证码的接口
                final String eCodeUrl = ConstantUtils.sendECodeUrl;
                // Checks run in order: empty, then MyUtils.checkEmail. Only input that passes both
                // reaches encryption and the timer, so an invalid address never starts the
                // count-down.
                String username = emai_username.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    MyUtils.showToast(activity, "请输入邮箱号");
                } else if (!MyUtils.checkEmail(username)) {
                    MyUtils.showToast(activity, "邮箱号格式错误");
                } else {
                    // 邮箱加密
                    temail = RSAUtils.encryptData(username, activity);
                    // 创建计时器并开始计时
                    timer = new TimeCountUtil(activity, 60000L, 1000L, emai_count_down, 2);
                    // The count-down starts before any request is made, so it keeps running even
                    // if the check or the send later fails or throws.
                    timer.start();

                    // 3.获取时间戳
                    ttimestamp = RSAUtils.getCurrentTime();
                    // 4.获取随机数
                    tnonce = RSAUtils.getCustomData();
                    // 5.获取签名
                    try {
                        // Signs the bytes of MD5Utils.encode(timestamp + nonce), the two strings
                        // joined with no separator; for example, timestamp "1234" and nonce "ab"
                        // give the input "1234ab". If signing throws, the trace is printed and
                        // tsignature keeps its previous value (null on the first click), which
                        // then goes into the map.
                        tsignature = RSAUtils.sign(
                                MD5Utils.encode(ttimestamp + tnonce).getBytes(), activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 6.获取rsa密钥
                    trsaKey = RSAUtils.readRsaKey(activity);

                    // 提交给服务器请求参数的map
                    tmap = new HashMap<String, String>();
                    // The email-check and send-code requests both receive this same map, so they
                    // carry the same timestamp, nonce and signature.
                    tmap.put("timestamp", ttimestamp);
                    tmap.put("nonce", tnonce);
                    tmap.put("signature", tsignature);
                    tmap.put("rsaKey", trsaKey);
                    tmap.put("email", temail);
                    // Network calls run on a new thread because Android rejects network I/O on the
                    // main thread; results return to the UI through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // 验证邮箱号之后再发送邮箱验证码
                                JSONObject checkResult = HttpPostUtils
                                        .submintDataByHttpClientDoPost(tmap, emailUrl);
                                // JSONObject.getString throws if "state" or "msg" is missing,
                                // which jumps to the outer catch and skips the send step.
                                String checkState = checkResult.getString("state");
                                String checkMsg = checkResult.getString("msg");
                                // Only "0" counts as a passed check; any other state shows the
                                // server's message and no code is requested.
                                if (checkState.equals("0")) {
                                    try {
                                        // 根据邮箱发送邮箱信息
                                        final JSONObject jsonObject = HttpPostUtils
                                                .submintDataByHttpClientDoPost(tmap, eCodeUrl);
                                        final String sendState = jsonObject.getString("state");
                                        final String msgString = jsonObject.getString("msg");
                                        // 更新UI
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 发送邮箱验证码成功
                                                if (sendState.equals("0")) {
                                                    // Written on the UI thread, the same thread that
                                                    // runs the commit click that reads it.
                                                    cliable = true;
                                                } else {
                                                    MyUtils.showToast(activity, msgString);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    MyUtils.showToast(activity, checkMsg);
                                }
                            } catch (Exception e) {
                                // A failure of either request is only printed; the user sees no
                                // message, and the count-down keeps running.
                                e.printStackTrace();
                            }
                        }

                    }.start();

                }
            }
        });

        // 提交
        emai_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // MyUtils.isFastClick() decides whether this tap follows a previous one too
                // closely; if so, the tap is dropped without a message.
                if (MyUtils.isFastClick()) {
                    return;
                } else {
                    // 向服务器发最终请求的接口
                    final String url = ConstantUtils.checkECodeUrl;
                    // Checks run in a fixed order: email empty, email format, code already sent
                    // (cliable), then code empty and code format. The first check that fails shows
                    // its toast and stops the submit.
                    String username = emai_username.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        MyUtils.showToast(activity, "请输入邮箱号");
                    } else if (!MyUtils.checkEmail(username)) {
                        MyUtils.showToast(activity, "邮箱号格式错误");
                    } else if (!cliable) {
                        MyUtils.showToast(activity, "请发送验证码");
                    } else {
                        // 邮箱加密
                        final String email = RSAUtils.encryptData(username, activity);
                        // The code is checked with MyUtils.checkEmailCode before it is encrypted,
                        // so only validated text reaches RSAUtils.encryptData.
                        final String smsCode = emai_code.getText().toString().trim();
                        if (TextUtils.isEmpty(smsCode)) {
                            MyUtils.showToast(activity, "请输入邮箱验证码");
                        } else if (!MyUtils.checkEmailCode(smsCode)) {
                            MyUtils.showToast(activity, "验证码格式错误");
                        } else {
                            // 验证码加密
                            final String ecode = RSAUtils.encryptData(smsCode, activity);
                            // 3.获取时间戳
                            final String timestamp = RSAUtils.getCurrentTime();
                            // 4.获取随机数
                            final String nonce = RSAUtils.getCustomData();
                            // 5.获取签名
                            String signature = null;
                            // Uses the same signing scheme as the code request, with a fresh
                            // timestamp and nonce; if signing throws, signature stays null and is
                            // still put into the map.
                            try {
                                signature = RSAUtils.sign(
                                        MD5Utils.encode(timestamp + nonce).getBytes(), activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 6.获取rsa密钥
                            final String rsaKey = RSAUtils.readRsaKey(activity);
                            // 提交给服务器请求参数的map
                            final HashMap<String, String> map = new HashMap<String, String>();
                            // Holds the same keys as the code request, plus "ecode" for the
                            // encrypted code.
                            map.put("timestamp", timestamp);
                            map.put("nonce", nonce);
                            map.put("signature", signature);
                            map.put("rsaKey", rsaKey);
                            map.put("email", email);
                            map.put("ecode", ecode);
                            // 提交给服务器
                            new Thread() {
                                @Override
                                public void run() {
                                    // Exceptions from the post, or from a missing "state" or "msg"
                                    // key, are only printed, and the UI is left unchanged.
                                    try {
                                        final JSONObject jsonObject = HttpPostUtils
                                                .submintDataByHttpClientDoPost(map, url);
                                        final String state = jsonObject.getString("state");
                                        final String msgString = jsonObject.getString("msg");
                                        // 更改UI
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // On state "0", NewPassword receives the encrypted
                                                // email and code, not the typed text. This activity
                                                // is not finished, so going back returns here.
                                                if (state.equals("0")) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(ctx, NewPassword.class);
                                                    intent.putExtra("flg", "2"); // 标记通过邮箱修改密码
                                                    // 邮箱和验证码
                                                    intent.putExtra("email", email);
                                                    intent.putExtra("ecode", ecode);
                                                    startActivity(intent);

                                                } else {
                                                    // timer is non-null here, because cliable can only
                                                    // be true after a count-down click, and that click
                                                    // creates the timer. Cancelling it and re-enabling
                                                    // the button lets the user ask for a new code
                                                    // without waiting out the 60 seconds.
                                                    timer.cancel();
                                                    emai_count_down.setText("重新获取邮箱验证码");
                                                    emai_count_down.setClickable(true);
                                                    MyUtils.showToast(activity, msgString);
                                                }
                                            }

                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();

                        }
                    }
                }
            }
        });

    }

}
