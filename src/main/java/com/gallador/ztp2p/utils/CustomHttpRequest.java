/*
 * Sends a form POST on a worker thread and turns the JSON reply into callbacks, toasts and dialogs
 * on the UI thread. A constructor or init stores the parameters, URL and activity, loads the icon
 * typeface and opens the "info" preferences, and can build a loading dialog. handleResult merges
 * the common request head with the parameters, may refresh the login and add an encrypted token,
 * posts through HttpPostUtils, then hands the reply to dealJsonObject. That method routes on the
 * reply's "state" to DealJsonInterface and, for some states, to the re-login or freeze dialogs.
 * All steps share the activity, the preferences and the dialog held in the fields.
 */
package com.gallador.ztp2p.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.ztp2p.R;
import com.gallador.ztp2p.activity.logreg.LoginActivity;
import com.gallador.ztp2p.net.HttpPostUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义post请求，统一处理返回结果，并提供全局吐司。
 */
public class CustomHttpRequest {
    /**
     * Built only when a progress dialog is requested; otherwise it stays null, and every use is
     * guarded by bShowProgress.
     */
    private Dialog dialog = null;
    public Map<String, String> map;
    public String url;
    public Activity activity;
    private boolean bShowProgress = false;
    private boolean bAutoLogin = false;
    private boolean bShowToast = true;
    private SharedPreferences sp;
    private Typeface icon;

    /**
     * Leaves every field unset, so init must be called before handleResult; map and activity are
     * used there without null checks.
     */
    public CustomHttpRequest() {
    }

    public CustomHttpRequest(Map<String, String> mapInput, Activity act,
                             String urlInput) {
        // Defaults to auto-login, progress dialog and toasts all on, although the field defaults
        // are false, false and true.
        init(mapInput, act, urlInput, true, true, true);
    }

    public CustomHttpRequest(Map<String, String> mapInput, Activity act,
                             String urlInput, boolean isAutoLogin) {
        init(mapInput, act, urlInput, isAutoLogin, true, true);
    }

    public CustomHttpRequest(Map<String, String> mapInput, Activity act,
                             String urlInput, boolean isAutoLogin, boolean isShowProgressbar) {
        init(mapInput, act, urlInput, isAutoLogin, isShowProgressbar, true);
    }

    public CustomHttpRequest(Map<String, String> mapInput, Activity act,
                             String urlInput, boolean isAutoLogin, boolean isShowProgressbar
            , boolean isShowToast) {
        init(mapInput, act, urlInput, isAutoLogin, isShowProgressbar, isShowToast);
    }

    public void init(Map<String, String> mapInput, Activity act,
                     String urlInput, boolean isAutoLogin, boolean isShowProgressbar
            , boolean isShowToast) {
        url = urlInput;
        map = mapInput;
        activity = act;
        // Loaded once here so showFreeze can draw its icon glyph with it.
        icon = Typeface.createFromAsset(activity.getAssets(), ConstantUtils.iconPath);
        sp = activity.getSharedPreferences("info", Context.MODE_PRIVATE);
        if (isShowProgressbar) {
            bShowProgress = true;
            // Created but not shown; handleResult shows it and then sets the loading layout.
            dialog = new AlertDialog.Builder(act).create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // 取消对话框背景变暗
            window.clearFlags(lp.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
        }
        bAutoLogin = isAutoLogin;
        bShowToast = isShowToast;
    }

    public void handleResult(final DealJsonInterface impl) {
        //显示 进度条
        if (bShowProgress) {
            dialog.show();
            View view = LayoutInflater.from(activity).inflate(R.layout.loading,
                    null);
            // Set after show() so the loading layout replaces the content that AlertDialog
            // installs when it is first shown.
            dialog.setContentView(view);
        }
        //得到headMap
        final Map<String, String> mapHead = MyUtils.getRequestHead(activity);
        // Request parameters are added last, so any key also present in the head is overwritten by
        // the caller's value.
        mapHead.putAll(map);
        // The network call must not run on the UI thread; results come back through runOnUiThread
        // below.
        new Thread() {
            @Override
            public void run() {
                try {
                    //处理是否需要自动登录
                    if (bAutoLogin) {
                        // autoLogin runs synchronously on this worker thread, so it finishes
                        // before the token is read from preferences on the next line.
                        boolean result = MyUtils.checkTime(activity);
                        if (result) {
                            MyUtils.autoLogin(activity);
                        }
                        //得到加密的token
                        mapHead.put("token", RSAUtils.encryptData(sp.getString("token", null), activity));
                    }
                    //发送请求
                    final JSONObject jsonObject = HttpPostUtils
                            .submintDataByHttpClientDoPost(mapHead, url);

                    // Dialog dismissal and the callbacks touch views, so they are posted to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bShowProgress) {
                                dialog.dismiss();
                            }
                            dealJsonObject(impl, jsonObject);
                        }
                    });
                } catch (JSONException e) {
                    // A JSON failure only dismisses the dialog, with no toast and no callback.
                    e.printStackTrace();
                    if (bShowProgress) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure, such as a network error, shows the connection-error
                    // toast; the callback is not invoked.
                    MyUtils.showToast(activity,
                            "网路连接错误,请检查您的网络情况");
                    if (bShowProgress) {
                        dialog.dismiss();
                    }
                }
            }
        }.start();
    }


    /**
     * Returns the numeric state, or 0 when the reply is null or has no "state". When "state" or
     * "msg" is missing, no callback runs at all.
     */
    private int dealJsonObject(DealJsonInterface impl, JSONObject jsonObject) {
        int resultCode = 0;
        if (jsonObject != null) {
            try {
                String state = jsonObject.getString("state");
                resultCode = Integer.parseInt(state);
                String msg = jsonObject.getString("msg");
                try {
                    // "passtime" is optional; when present it is saved to preferences, and when
                    // absent the exception is only logged.
                    String passtime = jsonObject.getString("passtime");
                    sp.edit().putString("passtime", passtime).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Matches the raw string, so "0" means success while a value such as "00" parses
                // to 0 but still goes to the default branch. Example: state "10001" calls
                // businessInvalid with code 10001, opens the re-login dialog, then toasts msg if
                // toasts are on.
                switch (state) {
                    case "0":
                        impl.dealJsonImpl(jsonObject, msg);
                        break;
                    case "1000":
                        //未知的错误
                        impl.businessInvalid(jsonObject, resultCode, msg);
                        if (bShowToast) {
                            MyUtils.showToast(activity, msg);
                        }
                        break;
                    case "10001":
                        impl.businessInvalid(jsonObject, resultCode, msg);
                        relogin(activity, msg);
                        if (bShowToast) {
                            MyUtils.showToast(activity, msg);
                        }
                        break;
                    case "20802":
                        impl.businessInvalid(jsonObject, resultCode, msg);
                        // State 20802 never toasts, whatever bShowToast says; the freeze dialog is
                        // the only message.
                        showFreeze();
                        break;
                    default:
                        impl.businessInvalid(jsonObject, resultCode, msg);
                        if (bShowToast) {
                            MyUtils.showToast(activity, msg);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultCode;
    }

    /**
     * Wipes the whole "info" file, keeps only isFirstRunning and loginState both false, then asks
     * the user to log in again. Each edit is committed separately. The positive button opens
     * LoginActivity and finishes the activity; the negative button only closes the dialog.
     */
    public void relogin(final Activity act, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        SharedPreferences sp = act.getSharedPreferences("info", Context.MODE_PRIVATE);
        //执行清掉上次用记表单的操作
        sp.edit().clear().commit();
        //代表着已经不是第一次登录程序了
        sp.edit().putBoolean("isFirstRunning", false).commit();
        sp.edit().putBoolean("loginState", false).commit();
        // 提示失败，返回登陆界面。并jump to 登陆
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(act, LoginActivity.class);
                act.startActivity(intent);
                act.finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showFreeze() {
        // Reuses the newuserpop layout, hiding its cancel and congratulation views. The dialog is
        // not cancelable, so only its button closes it.
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popview = inflater.inflate(R.layout.newuserpop, null);
        dialog.setCancelable(false);
        dialog.show();
        // Content is set after show() so the custom view replaces AlertDialog's own layout.
        dialog.getWindow().setContentView(popview);

        TextView pop_cancel = (TextView) popview.findViewById(R.id.pop_cancel);
        pop_cancel.setVisibility(View.GONE);

        TextView pop_dollar = (TextView) popview.findViewById(R.id.pop_dollar);
        pop_dollar.setText(R.string.exclamation);
        // The exclamation string is drawn with the icon typeface loaded in init.
        pop_dollar.setTypeface(icon);

        TextView congratulation = (TextView) popview.findViewById(R.id.congratulation);
        congratulation.setVisibility(View.GONE);

        TextView content = (TextView) popview.findViewById(R.id.content);
        content.setText("点击确定将退出登录");

        TextView reward = (TextView) popview.findViewById(R.id.reward);
        reward.setTextSize(19);
        // Phone-number auto-linking makes the number in the message tappable.
        reward.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        reward.setText("抱歉!您的账户出现异常已被'冻结'!\n请拨打客服电话400-000-0000解冻。");

        Button pop_button = (Button) popview.findViewById(R.id.pop_button);
        pop_button.setText("确定");
        pop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行清掉上次用记表单的操作
                sp.edit().clear().commit();
                // 代表着已经不是第一次登录程序了
                sp.edit().putBoolean("isFirstRunning", false).commit();
                dialog.dismiss();
            }
        });
    }

    /**
     * Implemented by callers of handleResult; both methods run on the UI thread.
     */
    public interface DealJsonInterface {
        //处理成功情况
        public void dealJsonImpl(JSONObject jsonObject, String msg);

        //当返回值invalidCode不等于0时触发，进行错误的处理。
        public void businessInvalid(JSONObject jsonObject, int invalidCode, String msg);
    }
}
