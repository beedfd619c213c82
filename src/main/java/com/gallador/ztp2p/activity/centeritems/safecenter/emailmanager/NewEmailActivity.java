/*
 * Runs the second step of changing the account email. It collects a new address, has a code mailed
 * to it, then submits the address and code along with the identity proof passed in by the
 * launching screen. The code button checks the address, starts a 60-second countdown and asks the
 * server to check it. Only when that check answers through businessInvalid does sendEmailCode mail
 * the code. The fields emailEncrypted, timer and cliable carry state from that path to the commit
 * button, which will not submit until sendEmailCode has succeeded. The launching Intent must carry
 * a "type" extra: "0" picks the mobile proof and "1" the previous-email proof.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.emailmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * @Description 修改Email
 */
@SuppressWarnings("deprecation")
public class NewEmailActivity extends Activity {
    private String mCodeUrl;
    /**
     * Countdown on the code button, created anew on each accepted code-button click, so it is null
     * until the first one.
     */
    protected TimeCountUtil timer;
    private Context ctx;
    private Activity act;
    private Button fg_count_down;
    private Button commit;
    private TextView fg_reBackImage;
    private EditText fg_username;
    private EditText fg_smsCode;
    private TextView textView_title;
    private TextView textView_text;
    private Button fgGetVoice;
    private TextView fg_textView_voice;
    private SharedPreferences sp;
    /**
     * Gate for the commit button, set only to true and only by sendEmailCode's success handler;
     * nothing in this class clears it.
     */
    private boolean cliable;
    private LinearLayout fgLinearLayout;
    private TextView Text_code;
    private Intent intent;
    /**
     * Which identity proof the caller supplied: "0" for mobile plus code, "1" for previous email
     * plus code. On commit it is also sent, encrypted, as the type field.
     */
    private String type;
    private Bundle bundle;
    private String emailEncrypted;
    /**
     * Identity proof copied from the extras in onCreate and put into the commit request exactly as
     * received; for a type other than "0" or "1" both stay null.
     */
    private String previousUser;
    private String previousCode;
    private String hismobile;
    private String hismcode;
    private String hisemail;
    private String hisecode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_updatepassword layout; the texts and hint set below relabel it for
        // the new-email step.
        setContentView(R.layout.activity_updatepassword);
        act = this;
        ctx = this;
        fg_username = (EditText) findViewById(R.id.fg_username);
        fg_smsCode = (EditText) findViewById(R.id.fg_smsCode);
        fg_count_down = (Button) findViewById(R.id.fg_count_down);
        commit = (Button) findViewById(R.id.tel_next);
        fg_textView_voice = (TextView) findViewById(R.id.fg_textView_voice);
        fg_reBackImage = (TextView) findViewById(R.id.fg_telBackImage);
        fgGetVoice = (Button) findViewById(R.id.fg_getVoice);
        fgLinearLayout = (LinearLayout) findViewById(R.id.fg_linearLayout);
        textView_text = (TextView) findViewById(R.id.textView_TextView);
        textView_title = (TextView) findViewById(R.id.textView_title);
        Text_code = (TextView) findViewById(R.id.Text_code);
        textView_title.setText("新邮箱验证");
        textView_text.setText("新邮箱地址");
        Text_code.setText("邮箱验证码");
        fg_username.setHint("example@mail.example");
        fg_count_down.setText("获取邮箱验证码");
        commit.setText("完成");
        sp = getSharedPreferences("info", 0);
        Typeface icon = Typeface.createFromAsset(getAssets(), ConstantUtils.iconPath);
        fg_reBackImage.setTypeface(icon);
        // Stays hidden until sendEmailCode succeeds and fills it with the server message.
        fgLinearLayout.setVisibility(View.GONE);
        // TYPE_CLASS_PHONE gives a numeric-style keypad for the code field, while
        // MyUtils.checkEmailCode decides on commit whether the code is accepted.
        fg_smsCode.setInputType(InputType.TYPE_CLASS_PHONE);
        intent = getIntent();
        // Precondition: the launching Intent must have extras with a non-null "type", or
        // bundle.getString or type.equals below throws NullPointerException.
        bundle = intent.getExtras();
        type = bundle.getString("type");

        //验证码最大输入长度为6
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        fg_smsCode.setFilters(filters);
        // Picks which pair of extras becomes the identity proof; for example, type "1" reads
        // hisemail and hisecode, which commit later sends under those same keys.
        if (type.equals("0")) {
            previousUser = bundle.getString("hismobile");
            previousCode = bundle.getString("hismcode");
        } else if (type.equals("1")) {
            previousUser = bundle.getString("hisemail");
            previousCode = bundle.getString("hisecode");
        }
        buttonResponce();
    }

    /**
     * Wires the back, code and commit controls. The code and commit buttons share state only
     * through emailEncrypted, timer and cliable.
     */
    private void buttonResponce() {
        fg_reBackImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取邮箱验证码
        fg_count_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                String username = fg_username.getText().toString().trim();

                // An empty address and a badly formed one get separate messages; neither starts
                // the timer or sends a request.
                if (TextUtils.isEmpty(username)) {
                    MyUtils.showToast(act, "请输入新邮箱");
                } else if (!MyUtils.checkEmail(username)) {
                    MyUtils.showToast(act, "邮箱格式错误");
                } else {
                    // 60000 ms at 1000 ms steps gives 60 one-second ticks on the code button.
                    timer = new TimeCountUtil(act, 60000L, 1000L, fg_count_down, 2);//参数依次为总时长,倒计时的间隔,效果显示控件
                    timer.start();
                    // Kept in a field so sendEmailCode mails the same encrypted address that was
                    // checked. A later click overwrites it.
                    emailEncrypted = RSAUtils.encryptData(username, act);
                    map.put("email", emailEncrypted);
                    // Asks the email-check endpoint about the encrypted address before any code is
                    // mailed.
                    CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.checkEmailUrl, true, false, false);
                    request.handleResult(new CustomHttpRequest.DealJsonInterface() {
                        @Override
                        public void dealJsonImpl(JSONObject responceObj, String msg) {
                            MyUtils.showToast(act, msg);
                        }

                        @Override
                        public void businessInvalid(JSONObject responceObj, int status, String msg) {
                            sendEmailCode();
                        }
                    });
                }
            }
        });

        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole handler is skipped when MyUtils.isFastClick returns true.
                if (MyUtils.isFastClick() != true) {
                    String updateEmailUrl = ConstantUtils.updateEmailUrl;
                    // The address is read from the field again, so the one submitted is whatever
                    // the field holds now, not necessarily the address the code was mailed to.
                    String username = fg_username.getText().toString().trim();
                    boolean checkEmail = MyUtils.checkEmail(act, username);
                    if (checkEmail) {
                        // cliable becomes true only after sendEmailCode succeeds. That also means
                        // timer has been assigned by the code button, so the businessInvalid
                        // handler below can use it.
                        if (!cliable) {
                            MyUtils.showToast(act, "请发送验证码");
                        } else {
                            String smsCode = fg_smsCode.getText().toString().trim();
                            if (MyUtils.checkEmailCode(act, smsCode)) {
                                String emailLocal = RSAUtils.encryptData(username, act);
                                String ecode = RSAUtils.encryptData(smsCode, act);
                                // Commit is disabled before the request and re-enabled in both
                                // result handlers, so any server answer restores it.
                                commit.setClickable(false);
                                commit.setBackgroundColor(MyUtils.disableBlue);
                                Map<String, String> map = new HashMap<String, String>();
                                // Only type is encrypted here; previousUser and previousCode go
                                // out exactly as they came in the extras.
                                map.put("type", RSAUtils.encryptData(type, act));
                                // Any type other than "0" uses the email keys hisemail and
                                // hisecode.
                                if (type.equals("0")) {
                                    map.put("mobile", previousUser);
                                    map.put("mcode", previousCode);
                                } else {
                                    map.put("hisemail", previousUser);
                                    map.put("hisecode", previousCode);
                                }
                                map.put("email", emailLocal);
                                map.put("ecode", ecode);
                                CustomHttpRequest request = new CustomHttpRequest(map, act, updateEmailUrl);
                                request.handleResult(new CustomHttpRequest.DealJsonInterface() {
                                    @Override
                                    public void dealJsonImpl(JSONObject responseObj, String msg) {
                                        commit.setClickable(true);
                                        commit.setBackgroundColor(MyUtils.enableBlue);
                                        MyUtils.showToast(act, msg);
                                        Intent intent = new Intent(ctx, SafeCenterActivity.class);
                                        // CLEAR_TOP returns to a SafeCenterActivity already in the
                                        // task and closes the screens above it, and finish ends
                                        // this one in case none existed.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void businessInvalid(JSONObject responceObj, int status, String msg) {
                                        commit.setClickable(true);
                                        commit.setBackgroundColor(MyUtils.enableBlue);
                                        // cancel stops the ticks and the explicit onFinish resets
                                        // the button at once; the next two lines then set the
                                        // retry label and make sure the button can be pressed.
                                        timer.cancel();
                                        timer.onFinish();
                                        fg_count_down.setText("重新获取邮箱验证码");
                                        fg_count_down.setClickable(true);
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
     * Mails the code to emailEncrypted, so it must run after the code button has set that field.
     * On success it opens the commit gate and shows the server message; on failure it does
     * nothing, so the countdown keeps running and cliable is unchanged.
     */
    private void sendEmailCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", emailEncrypted);
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.sendECodeUrl);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {
            @Override
            public void dealJsonImpl(JSONObject responceObj, String msg) {
                cliable = true;
                fg_textView_voice.setText(msg);
                fgLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void businessInvalid(JSONObject responceObj, int status, String msg) {
            }
        });
    }
}
