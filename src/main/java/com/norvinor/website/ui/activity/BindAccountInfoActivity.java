/*
 * Lets a signed-in user link or unlink QQ and WeChat accounts and open the mobile-binding screen.
 * Bind flags come in from the launching intent and tint the three icons. They change only after a
 * bind or unbind request succeeds, and are sent back as the result when leaving. QQ runs
 * Tencent.login, then a user-info fetch posted through stateHolder, then handleMessage, then
 * bindAccount. WeChat runs UMShareAPI.getPlatformInfo, then umAuthListener, then bindAccount.
 * Unbinding asks for confirmation and then calls cancelBind. Both server calls show the loading
 * view from onStart until onFinish.
 */
package com.norvinor.website.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountInfoActivity extends BaseActivity {
    private ImageView mobileIcon, qqIcon, wxIcon;
    /**
     * Read from the intent in onCreate, set only by a successful bindAccount or cancelBind, and
     * returned to the caller by both exit paths.
     */
    private boolean isMobileBind=false, isQqBind=false, isWxBind = false;//手机、QQ、微信绑定状态
    /**
     * Each login clears the other platform's openid, so at most one of the two holds a fresh
     * value; the access token and expiry are set only by the QQ login.
     */
    private String qqOpenId = "", wxOpenId = "", accessToken = "", expiresIn = "";
    /**
     * The same keys are used to read the incoming state and to write the result intent.
     */
    public final static String EXTRA_MOBILEBIND ="extra_mobilebind";
    public final static String EXTRA_QQBIND ="extra_qqbind";
    public final static String EXTRA_WXBIND ="extra_wxbind";
    private Tencent mTencent;
    private ProgressDialog pd;
    /**
     * Filled only by the WeChat completion callback.
     */
    private String nickName,location,avatarUrl;//昵称、地区、头像

    /**
     * Receives the QQ login result and starts the user-info fetch that ends in handleMessage case
     * 0.
     */
    private class QqLoginListener implements IUiListener {
        void handleLoginResult(JSONObject response){
            try{
                wxOpenId ="";
                // If a key is missing, getString throws and the remaining assignments are skipped,
                // so qqOpenId keeps its earlier value, which is empty unless a previous login set
                // it.
                qqOpenId = response.getString("openid");
                accessToken = response.getString("access_token");
                expiresIn = response.getString("expires_in");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // Stops here when no openid was obtained, before any token is set on mTencent.
            if (qqOpenId.equals("")) {
                UiHelper.showDialog(currentActivity,"登录失败", "登录失败，无法获取到openId", "知道了");
                return;
            }

            //获取用户信息
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object arg0) {
                    Message msg = new Message();
                    msg.obj = arg0;
                    msg.what = 0;
                    stateHolder.sendMessage(msg);
                }
                @Override
                public void onError(UiError arg0) {}
                @Override
                public void onCancel() {}
            };

            qq.sdk.connect.QqUserInfo mInfo = new qq.sdk.connect.QqUserInfo(getApplicationContext(), mTencent.getQQToken());
            // The openid and access token from the login are set on mTencent before getUserInfo
            // runs.
            mTencent.setOpenId(qqOpenId);
            mTencent.setAccessToken(accessToken, expiresIn);
            mInfo.getUserInfo(listener);
        }
        @Override
        public void onComplete(Object arg0) {
            handleLoginResult((JSONObject) arg0);
        }
        @Override
        public void onError(UiError arg0) {}
        @Override
        public void onCancel() {}
    }

    /**
     * Kept as a field so onActivityResult can pass it to Tencent.onActivityResultData; it shares
     * the outer fields with the instance that loginQq creates.
     */
    private final QqLoginListener qqAuthListener = new QqLoginListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_accountinfo);

        registerBroadcastReceiver();

        // A missing extra counts as not bound.
        isMobileBind = getIntent().getBooleanExtra(EXTRA_MOBILEBIND,false);
        isQqBind = getIntent().getBooleanExtra(EXTRA_QQBIND,false);
        isWxBind = getIntent().getBooleanExtra(EXTRA_WXBIND,false);

        LinearLayout m_vmobileroot = this.findViewById(R.id.linear_mobile_account);
        LinearLayout m_vqqroot = this.findViewById(R.id.linear_qq_account);
        LinearLayout m_vwxroot = this.findViewById(R.id.linear_weixin_account);

        mobileIcon = findViewById(R.id.img_mobile_account);
        qqIcon = findViewById(R.id.img_qq_account);
        wxIcon = findViewById(R.id.img_weixin_account);

        m_vmobileroot.setOnClickListener(clickListener);
        m_vqqroot.setOnClickListener(clickListener);
        m_vwxroot.setOnClickListener(clickListener);

        // A bound account shows its platform colour as a tint, and an unbound one has no filter;
        // bindAccount and cancelBind switch the same tint later.
        if (isMobileBind) mobileIcon.setColorFilter(Color.parseColor("#FF4040"));
        else mobileIcon.clearColorFilter();

        if (isQqBind) qqIcon.setColorFilter(Color.parseColor("#1296db"));
        else qqIcon.clearColorFilter();

        if (isWxBind) wxIcon.setColorFilter(Color.parseColor("#62b900"));
        else wxIcon.clearColorFilter();

        ColorPressChangeTextView backBtn = this.findViewById(R.id.btn_back);

        // Does the same as onBackPressed, so the caller gets the current flags whichever way the
        // screen is left.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean(EXTRA_MOBILEBIND, isMobileBind);
                bundle.putBoolean(EXTRA_QQBIND, isQqBind);
                bundle.putBoolean(EXTRA_WXBIND, isWxBind);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linear_mobile_account:
                    Intent mobileIntent = new Intent(currentActivity, BindMobileActivity.class);
                    mobileIntent.putExtra("extra_ismobile", isMobileBind);
                    // Request code 1 is matched in onActivityResult to pick up the new mobile
                    // state.
                    startActivityForResult(mobileIntent,1);
                    break;
                case R.id.linear_qq_account:
                    // A bound row asks for confirmation and then unbinds; an unbound row starts
                    // the login that leads to binding.
                    if (isQqBind) {
                        UiHelper.showDialog(currentActivity,"解除绑定", "您确定要解除QQ绑定?", "取消", null, "解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelBind(1);
                            }
                        });
                    }
                    else loginQq();
                    break;
                case R.id.linear_weixin_account:
                    if (isWxBind) {
                        UiHelper.showDialog(currentActivity,"解除绑定", "您确定要解除微信绑定?", "取消", null, "解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelBind(2);
                            }
                        });
                    }
                    else loginWeixin();
                    break;
            }
        }

    };

    private void loginWeixin(){
        // A fresh dialog is made for each attempt; umAuthListener shows it on start and closes it
        // on every outcome.
        pd=new ProgressDialog(currentActivity);
        UMShareAPI shareAPI = UMShareAPI.get(currentActivity);
        shareAPI.getPlatformInfo(currentActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    private void loginQq(){
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // With a valid session, this call logs out and does not log in.
        if (!mTencent.isSessionValid()) mTencent.login(currentActivity,"all", new QqLoginListener());
        else mTencent.logout((Context) currentActivity);
    }

    @Override
    protected void onDestroy() {
        // Releases the UMShareAPI instance before the base class tears down.
        UMShareAPI.get(currentActivity).release();
        super.onDestroy();
    }

    private final UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(pd);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(pd);
            StringBuilder responseStr = new StringBuilder();
            for(String k: data.keySet()){
                responseStr.append(k).append(" : ").append(data.get(k)).append("\n");
            }
            // For a map with openid "x", name "n" and iconurl "u", wxOpenId becomes "x" and the QQ
            // id is cleared before binding as type 2.
            wxOpenId = data.get("openid");
            qqOpenId ="";
            nickName=data.get("name");
            // For province "A" and city "B" this gives "A-B"; a missing key joins as "null".
            location=data.get("province")+"-"+data.get("city");
            avatarUrl=data.get("iconurl");
            bindAccount(2,wxOpenId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(pd);
            Toast.makeText(currentActivity, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(pd);
            Toast.makeText(currentActivity, "取消了微信授权", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for request code 11101 go to the Tencent SDK together with qqAuthListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode,intent,qqAuthListener);
        }
        // The result intent is read only on RESULT_OK, when BindMobileActivity has returned the
        // flag under EXTRA_MOBILEBIND.
        if(resultCode==RESULT_OK && requestCode== 1){
            isMobileBind = intent.getBooleanExtra(EXTRA_MOBILEBIND,false);
            if (isMobileBind) mobileIcon.setColorFilter(Color.parseColor("#FF4040"));
            else mobileIcon.clearColorFilter();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                JSONObject response = (JSONObject) msg.obj;
                // Binding needs a nickname key; a missing province, city or figureurl_qq_2 key
                // throws, and then bindAccount is not called.
                if (response.has("nickname")){
                    try {
                        String nickname = response.getString("nickname");
                        String location = response.getString("province") + "-" + response.getString("city");
                        String avatarUrl = response.getString("figureurl_qq_2");
                        bindAccount(1, qqOpenId);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MOBILEBIND, isMobileBind);
        bundle.putBoolean(EXTRA_QQBIND, isQqBind);
        bundle.putBoolean(EXTRA_WXBIND, isWxBind);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * openType 1 unbinds QQ and any other value unbinds WeChat; a server code of 0 clears that
     * platform's tint, flag and openid, and any other code shows the server message.
     */
    private void cancelBind(final int openType) {
        PostRequest<BaseEntity> request = RequestFactory.<BaseEntity>postRequest("https://service.appsite.example/v99/Method/Post.aspx", currentActivity);
        request.params("Act", openType == 1 ? "CancelBindQQ" : "CancelBindWX")
                .params("UserId", AppPreferences.getUserIdentifier());
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                BaseEntity baseEntity = new BaseEntity();
                baseEntity.parseResult(response.body().string());
                return baseEntity;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                super.onStart(request);
                showLoadingView();
            }

            @Override
            public void onSuccess(Response<BaseEntity> responseWrapper) {
                BaseEntity baseEntity = responseWrapper.body();
                if (baseEntity.getCode() == 0){
                    if (openType==1){
                        UiHelper.showToast(currentActivity,"已解除QQ绑定");
                        qqIcon.clearColorFilter();
                        isQqBind = false;
                        qqOpenId = "";
                    }
                    else{
                        UiHelper.showToast(currentActivity,"已解除微信绑定");
                        wxIcon.clearColorFilter();
                        isWxBind = false;
                        wxOpenId = "";
                    }
                }
                else UiHelper.showToast(currentActivity, baseEntity.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
            }
        });
    }

    /**
     * Links the given openid to the current user; on code 0 it tints the icon and sets the flag
     * for openType 1 (QQ) or otherwise WeChat, and on any other code it shows the server message.
     */
    private void bindAccount(final int openType, final String openId) {
        PostRequest<UserEntity> request = RequestFactory.<UserEntity>postRequest("https://file.appsite.example/MarketHandle.aspx", currentActivity);
        // The Act value is the same for both platforms; only the parameter name carrying the
        // openid changes with openType.
        request.params("Act", "bindQQAccount")
                .params(openType==1?"OpenId":"WxOpenId", openId)
                .params("UserId", AppPreferences.getUserIdentifier());
        request.execute(new ToastCallback<UserEntity>(currentActivity) {

            @Override
            public UserEntity convertResponse(okhttp3.Response response) throws Throwable {
                UserEntity userEntity = new UserEntity();
                userEntity.parseResult(response.body().string());
                return userEntity;
            }

            @Override
            public void onStart(Request<UserEntity, ? extends Request> request) {
                super.onStart(request);
                showLoadingView();
            }

            @Override
            public void onSuccess(Response<UserEntity> responseWrapper) {
                UserEntity userEntity = responseWrapper.body();
                if (userEntity.getCode() == 0){
                    if (openType==1){
                        UiHelper.showToast(currentActivity,"QQ绑定成功");
                        qqIcon.setColorFilter(Color.parseColor("#1296db"));
                        isQqBind = true;
                    }
                    else{
                        UiHelper.showToast(currentActivity,"微信绑定成功");
                        wxIcon.setColorFilter(Color.parseColor("#62b900"));
                        isWxBind = true;
                    }
                }
                else UiHelper.showToast(currentActivity, userEntity.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
            }
        });
    }
}
