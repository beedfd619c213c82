/*
 * Shows the explanation page opened from the "说明" link on BandAccountActivity. onCreate injects
 * the views, sets the title and the back button, and then initView requests a single HTML document
 * from the server and shows its content in the WebView. The page stays blank if the request
 * reports a business error or if the response lacks the expected fields.
 */
package com.gallador.ztp2p.activity.centeritems.safecenter.bandaccount;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;
import com.gallador.ztp2p.utils.ConstantUtils;
import com.gallador.ztp2p.utils.CustomHttpRequest;
import com.gallador.ztp2p.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方存管说明
 */
public class ThirdPartyDepositoryActivity extends Activity {

    // 返回按钮(字体icon)
    @ViewInject(R.id.user_agreement_detail_BackImage)
    private TextView user_agreement_detail_BackImage;
    // 标题
    @ViewInject(R.id.user_agreement_detail_title)
    private TextView user_agreement_detail_title;

    // 内容
    @ViewInject(R.id.user_agreement_detail_webview)
    private WebView user_agreement_detail_webview;

    private Activity act;

    private SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // This must follow setContentView, because injection looks up the annotated views in the
        // layout set there.
        ViewUtils.inject(this);
        sp = getSharedPreferences("info", MODE_PRIVATE);
        Typeface icon = Typeface.createFromAsset(
                getAssets(), ConstantUtils.iconPath);
        user_agreement_detail_BackImage.setTypeface(icon);
        act = this;
        user_agreement_detail_title.setText("说明");
        user_agreement_detail_BackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        Map<String, String> map = new HashMap<String, String>();
        // The category value is RSA-encrypted like the other request parameters in this package,
        // and it is the only parameter sent.
        map.put("catdir", RSAUtils.encryptData("mapr", act));
        // Uses the three-argument constructor, unlike the open-account request in
        // ResetDealPasswordActivity, which passes three extra flags.
        CustomHttpRequest request = new CustomHttpRequest(map, act, ConstantUtils.singleHtmlURL);
        request.handleResult(new CustomHttpRequest.DealJsonInterface() {

            @Override
            public void dealJsonImpl(JSONObject jsonResult, String msg) {
                try {
                    // Expects a "data" object holding a "content" string. If either is missing,
                    // getJSONObject or getString throws JSONException, which is only printed, and
                    // the WebView stays empty.
                    JSONObject json = jsonResult.getJSONObject("data");
                    String content = json.getString("content");
                    // 设置默认编码
                    user_agreement_detail_webview.getSettings().setDefaultTextEncodingName("UTF -8");
                    // WebView加载web资源
                    user_agreement_detail_webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Left empty, so after a business error the user sees the title over a blank WebView
            // and gets no message.
            @Override
            public void businessInvalid(JSONObject jsonResult, int code, String msg) {
            }
        });
    }

}
