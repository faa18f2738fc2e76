/*
 * Runs the sign-in screen, where users log in with an account and password, a phone number and SMS
 * code, QQ, or WeChat. Every route ends in the OnApiListener callbacks Success and Failed, which
 * dispatch on the request token string. Button handlers validate input, disable the controls and
 * hand an Api request to HttpRestClient.api with this activity as listener. Failed restores the
 * controls for the matching token, while Success either reports a blacklisted user or stores the
 * User through loginSuccessSaveUser and moves on to MainActivity. Requesting an SMS code starts a
 * one-second countdown on mHandler that keeps the code button disabled.
 */
package com.calmezo.jmschedule.acty;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetSmsCodeByLogin;
import com.calmezo.jmschedule.net.api.ApiLoginByAccount;
import com.calmezo.jmschedule.net.api.ApiLoginByPhoneNumber;
import com.calmezo.jmschedule.net.api.ApiLoginByQq;
import com.calmezo.jmschedule.net.api.ApiLoginByWechat;
import com.calmezo.jmschedule.net.api.ApiSignUpAccount;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontEdit;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.MoveAnimImageView;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnApiListener for every request it sends, so Success and Failed must recognise each
 * token string that can come back.
 */
public class LoginActivity extends Activity implements OnApiListener {

    /**
     * Receives the QQ SDK login result and stores the session on Application.mTencent. It then
     * fetches the user profile and only afterwards sends ApiLoginByQq; every cancel or error path
     * just closes the progress dialog.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The response holds the access token, so it is not written to the log
            LogHelper.i(getClass(), "onComplete");
            // If access_token or expires_in is missing, getString throws and the values not yet
            // read stay empty strings, which are still passed to the session below.
            String openId = "";
            String accessToken = "";
            String expiresIn = "";
            try {
                openId = ((JSONObject) response).optString("openid");
                accessToken = ((JSONObject) response).getString("access_token");
                expiresIn = ((JSONObject) response).getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The openid and token must be set before getQQToken is read a few lines down, because
            // UserInfo is built from that token.
            Application.mTencent.setOpenId(openId);
            Application.mTencent.setAccessToken(accessToken, expiresIn);
            LogHelper.i(LoginActivity.this.getClass(), "开始获取用户信息 " + Application.mTencent.isSessionValid());

            // A second SDK round trip: the profile request uses the session just stored, and only
            // its completion sends the server login.
            UserInfo userInfo = new UserInfo(LoginActivity.this, Application.mTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onCancel() {
                    LoginActivity.this.cancelProgressDialog();
                    LogHelper.i(LoginActivity.this.getClass(), "onCancel");
                }

                @Override
                public void onComplete(Object response) {
                    LogHelper.i(LoginActivity.this.getClass(), "onComplete2 " + response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    String nickname = jsonObject.optString("nickname");
                    String sex = jsonObject.optString("sex");
                    String figureurl = jsonObject.optString("figureurl_qq_2");
                    boolean isMale = true;
                    if (sex.equals("男")) isMale = true;
                    else isMale = false;
                    // The server login uses the session openid plus the nickname and the
                    // figureurl_qq_2 picture URL; optString yields an empty string for a missing
                    // field. The progress dialog stays up until Success or Failed for the
                    // loginByQq token closes it.
                    ApiLoginByQq loginByQq = new ApiLoginByQq(LoginActivity.this, Application.mTencent.getOpenId(), nickname, figureurl);
                    HttpRestClient.api(loginByQq, LoginActivity.this);
                }

                @Override
                public void onError(UiError e) {
                    LoginActivity.this.cancelProgressDialog();
                    LogHelper.i(LoginActivity.this.getClass(), "errorDetail" + e.errorDetail + " errorMessage" + e.errorMessage + " errorCode" + e.errorCode);
                }
            });
        }

        @Override
        public void onError(UiError e) {
            // An SDK error or cancel only closes the dialog, with no server request and no toast.
            LoginActivity.this.cancelProgressDialog();
            LogHelper.i(LoginActivity.this.getClass(), "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            LoginActivity.this.cancelProgressDialog();
            LogHelper.i(LoginActivity.this.getClass(), "onCancel ");
        }
    }

    private View btnLogin;
    private FontEdit inputPhone, inputPassword, inputCode;
    private FontTextView getCode;
    private View wechatLogin, qqLogin;
    /**
     * Length of the SMS code countdown, in one-second ticks.
     */
    private final int CD = 60;
    /**
     * Remaining countdown. mHandler decrements it and resets it to CD once it reaches zero.
     */
    private int codeCountDown = CD;
    private ImageView phoneOrAccountLogin;
    private View accountLoginLayout, phoneLoginLayout;
    private FontEdit inputAccount;
    /**
     * Created on first use by buildProgressDialog and reused for both QQ and WeChat logins.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily on the first QQ click and kept, so that onActivityResult can hand the SDK
     * result to the same listener.
     */
    private BaseUiListener baseUiListener;
    private MoveAnimImageView moveAnimImageView;
    private AVLoadingIndicatorView accountLoading, phoneLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_login);
        Util.setFullScreen(this);

        wechatLogin = findViewById(R.id.login_wechat);
        qqLogin = findViewById(R.id.login_qq);
        phoneOrAccountLogin = findViewById(R.id.login_phone_account);

        accountLoginLayout = findViewById(R.id.account_login_layout);
        inputAccount = findViewById(R.id.input_account);
        inputPassword = findViewById(R.id.input_password);
        accountLoading = findViewById(R.id.account_loading);
        accountLoading.hide();

        phoneLoginLayout = findViewById(R.id.phone_login_layout);
        inputPhone = findViewById(R.id.input_phone);
        inputCode = findViewById(R.id.input_code);
        getCode = findViewById(R.id.code_cuntdown);
        phoneLoading = findViewById(R.id.phone_loading);
        phoneLoading.hide();

        btnLogin = findViewById(R.id.btn_login);

        moveAnimImageView = findViewById(R.id.login_bg);
        // Sizes the background view to the window width and height stored in Global.
        ViewUtil.reSizeRelativeLayout(moveAnimImageView, Global.windowsWidth, Global.windowsHeight);

        // Account mode is the starting mode. The login button and the toggle both decide which
        // mode is active by checking this layout's visibility.
        accountLoginLayout.setVisibility(View.VISIBLE);
        phoneLoginLayout.setVisibility(View.GONE);

        // Prefills both inputs from the values saved by earlier successful logins in Success.
        String lastPhone = SharedPre.instance().getString("last_login_phone");
        if (!TextUtils.isEmpty(lastPhone))
            inputPhone.setText(lastPhone);

        String lastAccount = SharedPre.instance().getString("last_login_account");
        if (!TextUtils.isEmpty(lastAccount))
            inputAccount.setText(lastAccount);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In account mode the account must be non-blank and not numeric per Util.isNumber,
                // and the password must be non-blank after trimming. Each failure shows a toast
                // and shakes the offending field without sending anything.
                if (accountLoginLayout.getVisibility() == View.VISIBLE) {
                    if (inputAccount.getText() == null || TextUtils.isEmpty(inputAccount.getText().toString().trim())) {
                        ToastHelper.show(LoginActivity.this, R.string.tip_cannot_empty);
                        ViewUtil.shakeView(LoginActivity.this, inputAccount);
                        return;
                    }
                    if (Util.isNumber(inputAccount.getText())) {
                        ToastHelper.show(LoginActivity.this, R.string.tip_account_cannot_number);
                        ViewUtil.shakeView(LoginActivity.this, inputAccount);
                        return;
                    }
                    if (inputPassword.getText() == null || TextUtils.isEmpty(inputPassword.getText().toString().trim())) {
                        ToastHelper.show(LoginActivity.this, R.string.tip_cannot_empty);
                        ViewUtil.shakeView(LoginActivity.this, inputPassword);
                        return;
                    }
                    // While a request is pending, the mode toggle and login button are disabled.
                    // Failed and a blacklisted answer restore them per token, and a successful
                    // login finishes the activity.
                    accountLoading.show();
                    phoneOrAccountLogin.setEnabled(false);
                    btnLogin.setEnabled(false);
                    ApiLoginByAccount loginByAccount = new ApiLoginByAccount(LoginActivity.this, inputAccount.getText().toString(), inputPassword.getText().toString());
                    HttpRestClient.api(loginByAccount, LoginActivity.this);
                } else {
                    // Phone mode only checks lengths: a phone shorter than 11 characters or a code
                    // shorter than 4 is rejected, so a 10-digit entry stops here.
                    if (inputPhone.length() < 11) {
                        ToastHelper.show(LoginActivity.this, R.string.plz_edit_right_phone);
                        ViewUtil.shakeView(LoginActivity.this, inputPhone);
                        return;
                    }
                    if (inputCode.length() < 4) {
                        ToastHelper.show(LoginActivity.this, R.string.tip_cannot_empty);
                        ViewUtil.shakeView(LoginActivity.this, inputCode);
                        return;
                    }
                    // The code button is also disabled here; Failed and a blacklisted answer for
                    // loginByPhoneNumber turn it back on.
                    phoneLoading.show();
                    phoneOrAccountLogin.setEnabled(false);
                    btnLogin.setEnabled(false);
                    getCode.setEnabled(false);
                    ApiLoginByPhoneNumber loginByPhoneNumber = new ApiLoginByPhoneNumber(LoginActivity.this, inputPhone.getText().toString(), inputCode.getText().toString());
                    HttpRestClient.api(loginByPhoneNumber, LoginActivity.this);
                }

            }
        });
        // Done or Enter in the password field goes through the same click handler, so it gets the
        // same validation.
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    btnLogin.callOnClick();
                    return true;
                }
                return false;
            }
        });

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 11-character check as phone login, so a code is only requested for
                // a number that could also pass the login check.
                if (inputPhone.length() < 11) {
                    ToastHelper.show(LoginActivity.this, R.string.plz_edit_right_phone);
                    ViewUtil.shakeView(LoginActivity.this, inputPhone);
                    return;
                }
                if (TextUtils.isEmpty(inputPhone.getText())) {
                    return;
                }
                // Stays disabled until the request returns. Success starts the countdown that
                // keeps it off, and Failed for getSmsCodeByLogin enables it again at once.
                getCode.setEnabled(false);
                HttpRestClient.api(new ApiGetSmsCodeByLogin(inputPhone.getText().toString()), LoginActivity.this);
            }
        });
        inputCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    btnLogin.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // Shows a progress dialog and sends a WeChat auth request through Application.api. The
        // server login is sent from onResume once Application.WechatLoginCode is non-empty.
        wechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildProgressDialog(getString(R.string.wechat_login_ing));
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_login_3habit_state";
                Application.api.sendReq(req);
            }
        });
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a valid session already exists, the click does nothing and no dialog is
                // shown.
                if (!Application.mTencent.isSessionValid()) {
                    buildProgressDialog(getString(R.string.qq_login_ing));
                    if (baseUiListener == null)
                        baseUiListener = new BaseUiListener();
                    Application.mTencent.login(LoginActivity.this, "all", baseUiListener);
                }
            }
        });
        // Flips between the two modes and swaps the toggle icon. It also closes the keyboard for
        // the field being hidden and focuses the first field of the mode being shown.
        phoneOrAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountLoginLayout.getVisibility() == View.VISIBLE) {
                    accountLoginLayout.setVisibility(View.GONE);
                    phoneLoginLayout.setVisibility(View.VISIBLE);
                    phoneOrAccountLogin.setImageResource(R.mipmap.icon_user);
                    ViewUtil.closeSoftKeyBoard(LoginActivity.this, inputAccount);
                    inputPhone.requestFocus();
                } else {
                    accountLoginLayout.setVisibility(View.VISIBLE);
                    phoneLoginLayout.setVisibility(View.GONE);
                    phoneOrAccountLogin.setImageResource(R.mipmap.icon_phone);
                    ViewUtil.closeSoftKeyBoard(LoginActivity.this, inputPhone);
                    inputAccount.requestFocus();
                }
            }
        });

        // Both agreement links pass a bundled asset page to WebActivity through the static
        // Application.tempWebUrl, which must be set before the activity starts.
        findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.tempWebUrl = "file:///android_asset/user_agreement.html";
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.privacy_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.tempWebUrl = "file:///android_asset/privacy_agreement.html";
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });

        // The check runs on every create, so a denied permission is asked for again the next time
        // the screen opens.
        getPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // The code is cleared right after the request is sent, so coming back to this screen later
        // does not send it a second time.
        if (!TextUtils.isEmpty(Application.WechatLoginCode)) {
            ApiLoginByWechat loginByWechat = new ApiLoginByWechat(LoginActivity.this, Application.WechatLoginCode);
            HttpRestClient.api(loginByWechat, LoginActivity.this);
            Application.WechatLoginCode = "";
        }
    }

    private void getPermission() {
        // Only WRITE_CALENDAR is checked, but when it is missing, read and write are requested
        // together under request code 0.
        boolean isWrite = (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        if (!isWrite) {
            //没有权限 需要请求权限
            ActivityCompat.requestPermissions(LoginActivity.this,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(getClass(), "onActivityResult  requestCode" + requestCode);
        // QQ login and app bar request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // Forwards the result to baseUiListener, which continues in BaseUiListener.onComplete,
            // onError or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the handler no longer updates getCode after the
        // activity is gone.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (moveAnimImageView != null)
            moveAnimImageView.removeHandler();
    }

    /**
     * Reuses one dialog and only changes its text on each call; setting it cancelable lets the
     * user dismiss it while a QQ or WeChat login is still running.
     */
    public void buildProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Routes by token string. Account login and sign-up share one branch because both return a
     * User for an account; phone, WeChat and QQ each have their own branch, and an unknown token
     * is ignored.
     */
    @Override
    public void Success(String token, Object object) {
        if (token.equals("todoList/getSmsCodeByLogin")) {
            // Starts the countdown by sending message 0 to mHandler, which then re-sends it once
            // per second.
            mHandler.sendEmptyMessage(0);

        } else if (token.equals("todoList/loginByAccount") || token.equals("todoList/signUpAccount")) {
            final User user = (User) object;
            // A blacklisted user only gets a toast with the reason. Nothing is saved, and the
            // activity stays open with its controls restored.
            if (user.isBlacklist()) {
                ToastHelper.show(LoginActivity.this, getString(R.string.this_account_be_banned) + user.getBlackReason());
                accountLoading.hide();
                phoneOrAccountLogin.setEnabled(true);
                btnLogin.setEnabled(true);
            } else {
                // Only a non-blacklisted account login or sign-up stores the account name for
                // prefilling next time.
                SharedPre.instance().setString("last_login_account", user.getUserAccount());
                TCAgent.onRegister(String.valueOf(user.getUserId()), TDAccount.AccountType.REGISTERED, user.getUserName());
                loginSuccessSaveUser(user);
            }
        } else if (token.equals("todoList/loginByPhoneNumber")) {
            final User user = (User) object;
            // Same blacklist handling as the account branch, except that the code button is also
            // re-enabled.
            if (user.isBlacklist()) {
                ToastHelper.show(LoginActivity.this, getString(R.string.this_account_be_banned) + user.getBlackReason());
                phoneLoading.hide();
                phoneOrAccountLogin.setEnabled(true);
                btnLogin.setEnabled(true);
                getCode.setEnabled(true);
            } else {
                // The phone number is stored as text via String.valueOf, matching the string that
                // onCreate reads back.
                SharedPre.instance().setString("last_login_phone", String.valueOf(user.getPhoneNumber()));
                TCAgent.onRegister(String.valueOf(user.getUserId()), TDAccount.AccountType.TYPE1, user.getUserName());
                loginSuccessSaveUser(user);
            }
        } else if (token.equals("todoList/loginByWechat") || token.equals("todoList/loginByQq")) {
            // The dialog is closed for both outcomes; these logins disabled no other controls, so
            // none need restoring.
            cancelProgressDialog();
            final User user = (User) object;
            if (user.isBlacklist()) {
                ToastHelper.show(LoginActivity.this, getString(R.string.this_account_be_banned) + user.getBlackReason());
            } else {
                if (token.equals("todoList/loginByWechat")) {
                    TCAgent.onRegister(String.valueOf(user.getUserId()), TDAccount.AccountType.WEIXIN, user.getUserName());
                } else {
                    TCAgent.onRegister(String.valueOf(user.getUserId()), TDAccount.AccountType.QQ, user.getUserName());
                }
                loginSuccessSaveUser(user);
            }
        }
    }

    /**
     * Copies the User fields into SharedPre under fixed keys before MainActivity is started. It
     * then finishes this activity so Back does not return to the login screen.
     */
    private void loginSuccessSaveUser(User user) {
        SharedPre.instance().setInt("userId", user.getUserId());
        SharedPre.instance().setLong("createTime", user.getCreateTime());
        SharedPre.instance().setString("userName", user.getUserName());
        SharedPre.instance().setString("head", user.getHead());
        SharedPre.instance().setInt("userSex", user.getSex());
        SharedPre.instance().setString("token", user.getToken());
        SharedPre.instance().setBoolean("isDoublemint", user.isDoublemint());
        SharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
        SharedPre.instance().setLong("phoneNumber", user.getPhoneNumber());
        SharedPre.instance().setString("userAccount", user.getUserAccount());
        SharedPre.instance().setInt("snow", user.getSnow());
        SharedPre.instance().setInt("usedSnow", user.getUsedSnow());
        SharedPre.instance().setInt("loginDeviceNum", user.getLoginDeviceNum());
        LogHelper.i(getClass(), "登录成功 " + user.getUserName());
        ToastHelper.show(LoginActivity.this, R.string.login_success);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        LoginActivity.this.finish();
    }

    /**
     * Shows the error first, then restores the controls that the matching request disabled; any
     * other token only gets the toast.
     */
    @Override
    public void Failed(String token, int failCode, String errorMsg) {
        // A failCode of -1 shows the message alone; any other code is appended in parentheses, for
        // example errorMsg followed by " (204)".
        if (failCode != -1)
            ToastHelper.show(LoginActivity.this, errorMsg + " (" + failCode + ")");
        else
            ToastHelper.show(LoginActivity.this, errorMsg);

        if (token.equals("todoList/getSmsCodeByLogin")) {
            getCode.setEnabled(true);
        } else if (token.equals("todoList/loginByPhoneNumber")) {
            phoneLoading.hide();
            phoneOrAccountLogin.setEnabled(true);
            btnLogin.setEnabled(true);
            getCode.setEnabled(true);
        } else if (token.equals("todoList/loginByAccount")) {
            accountLoading.hide();
            phoneOrAccountLogin.setEnabled(true);
            btnLogin.setEnabled(true);
            // Account not registered yet: offer to sign up and log in
            if (failCode == 204) {
                ViewUtil.showConfirmDialog(LoginActivity.this, getString(R.string.account_not_sign_want_sign_and_login), getString(R.string.signup_then_login),
                        getString(R.string.re_edit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming disables the controls again and sends the same
                                // account and password as a sign-up. Its answer arrives under the
                                // signUpAccount token, which Success handles like an account
                                // login.
                                accountLoading.show();
                                phoneOrAccountLogin.setEnabled(false);
                                btnLogin.setEnabled(false);
                                ApiSignUpAccount signUpAccount = new ApiSignUpAccount(LoginActivity.this, inputAccount.getText().toString(), inputPassword.getText().toString());
                                HttpRestClient.api(signUpAccount, LoginActivity.this);
                            }
                        });
            }
        } else if (token.equals("todoList/signUpAccount")) {
            // A failed sign-up only restores the account controls; the sign-up dialog is not
            // offered again.
            accountLoading.hide();
            phoneOrAccountLogin.setEnabled(true);
            btnLogin.setEnabled(true);
        } else if (token.equals("todoList/loginByWechat") || token.equals("todoList/loginByQq")) {
            cancelProgressDialog();
        }
    }

    /**
     * Drives the SMS code countdown on the main thread, handling one message 0 per second.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                // Trace from CD = 60: the first tick shows 59s, and each later tick subtracts one
                // until 0s is shown. One more tick then re-enables the button with the regain text
                // and resets the count, about 60 seconds after the code was sent.
                if (codeCountDown <= 0) {
                    getCode.setEnabled(true);
                    getCode.setText(R.string.regain);
                    codeCountDown = CD;
                } else {
                    codeCountDown--;
                    // Keeps the button disabled for the whole countdown, even if something
                    // re-enabled it in the meantime.
                    if (getCode.isEnabled())
                        getCode.setEnabled(false);
                    getCode.setText(codeCountDown + "s");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

}
