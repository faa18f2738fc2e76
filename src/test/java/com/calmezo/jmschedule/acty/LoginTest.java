/*
 * Covers each way of logging in on LoginActivity under Robolectric: account and password with
 * sign-up after a confirm, a phone with its SMS code, a blacklisted user on both of those paths,
 * WeChat and QQ. setUp builds a new LoginActivity for every test through a controller kept in a
 * field, so the WeChat test can pause and resume it. Every success is checked alike: the activity
 * finishes, MainActivity is the next activity it started, and a token is saved.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.call;
import static com.calmezo.jmschedule.TestBackend.click;
import static com.calmezo.jmschedule.TestBackend.next;
import static com.calmezo.jmschedule.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.TestBackend;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.api.ApiGetSmsCodeByLogin;
import com.calmezo.jmschedule.net.api.ApiLoginByPhoneNumber;
import com.calmezo.jmschedule.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Each way of logging in on LoginActivity, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer server;
    /**
     * Kept so a test can drive the activity's lifecycle, as wechatLogInTakesTheAuthorisedCode does
     * with pause and resume.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestBackend.start();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * next consumes the started intent, so this check can run only once per login.
     */
    private void assertLoggedIn() {
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), next(login));
        assertNotNull(SharedPre.instance().getString("token"));
    }

    @Test
    public void unknownAccountIsSignedUpAfterConfirm() {
        // The server does not know this account, so pressing login asks first; the positive button
        // signs it up and logs in.
        type(R.id.input_account, "login_new");
        type(R.id.input_password, "pw");
        click(login, R.id.btn_login);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedIn();
        assertEquals("login_new", SharedPre.instance().getString("last_login_account"));
    }

    @Test
    public void accountLogInRefusesNumbersAndWrongPassword() {
        User user = TestBackend.signUp("login_acc");
        // signUp already saved a token; clearing it makes the later non-null check prove this
        // screen's login saved one.
        SharedPre.instance().setString("token", null);
        type(R.id.input_account, "12345");
        type(R.id.input_password, "pw");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.tip_account_cannot_number), ShadowToast.getTextOfLatestToast());

        type(R.id.input_account, "login_acc");
        type(R.id.input_password, "bad");
        click(login, R.id.btn_login);
        // The button is enabled again once the request has failed; the toast ends with the
        // server's error code in brackets, 203 here.
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(203)"));

        type(R.id.input_password, "pw");
        click(login, R.id.btn_login);
        assertLoggedIn();
        // The userId saved by the login matches the one the sign-up returned.
        assertEquals(user.getUserId(), SharedPre.instance().getInt("userId"));
    }

    @Test
    public void phoneLogInWithTheSmsCode() {
        String phone = "13900000501";
        logInByPhone(phone);
        assertLoggedIn();
        assertEquals(phone, SharedPre.instance().getString("last_login_phone"));
        assertEquals(Long.parseLong(phone), SharedPre.instance().getLong("phoneNumber"));
    }

    /** Asks for the code, waits for the countdown, types the code and logs in. */
    private void logInByPhone(String phone) {
        // Switches the screen to phone mode, where input_phone and input_code are used.
        click(login, R.id.login_phone_account);
        type(R.id.input_phone, phone);
        click(login, R.id.code_cuntdown);
        TextView getCode = login.findViewById(R.id.code_cuntdown);
        // The countdown showing "59s" is taken as the sign that the code request went out, so the
        // server has a code to read back.
        waitFor(() -> "59s".equals(getCode.getText().toString()));
        type(R.id.input_code, server.lastSmsCode(phone));
        click(login, R.id.btn_login);
    }

    /** The toast gives the ban's reason, and the screen can be used again. */
    private void assertBannedAndUsable(int loading) {
        // The latest toast is null until one is shown; String.valueOf turns it into "null", so the
        // wait keeps polling instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("spam"));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(login.findViewById(R.id.login_phone_account).isEnabled());
        // The given loading indicator must be hidden again, each path having its own.
        assertFalse(login.findViewById(loading).isShown());
    }

    @Test
    public void blacklistedUserGetsTheReasonAndTheScreenBack() {
        server.setBlacklist(TestBackend.signUp("login_banned").getUserId(), "spam");
        type(R.id.input_account, "login_banned");
        type(R.id.input_password, "pw");
        click(login, R.id.btn_login);
        assertBannedAndUsable(R.id.account_loading);

        String phone = "13900000521";
        // The phone user is created straight through the API, then blacklisted, so only the
        // screen's login meets the ban.
        call(new ApiGetSmsCodeByLogin(phone));
        User user = TestBackend.logIn(new ApiLoginByPhoneNumber(login, phone, server.lastSmsCode(phone)));
        server.setBlacklist(user.getUserId(), "spam");
        // Without the reset, the wait below would match the first ban's toast at once.
        ShadowToast.reset();
        logInByPhone(phone);
        assertBannedAndUsable(R.id.phone_loading);
    }

    /** Sends WeChat's answer to the log-in request to WXEntryActivity, as the WeChat app does. */
    private void wechatAnswers(int errCode, String code) {
        // Builds the log-in answer, packs it into a bundle and sends it through the SDK's
        // MMessageActV2 to this app, which starts an activity. The test catches that started
        // intent, adds the wx_token_key extra and creates WXEntryActivity with it, which handles
        // the answer and must finish at once.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(login, args);
        Intent answer = shadowOf(login).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
    }

    @Test
    public void wechatLogInTakesTheAuthorisedCode() {
        click(login, R.id.login_wechat);
        // A code other than ERR_OK leaves the stored code empty; the answer with 0 passes and is
        // stored.
        wechatAnswers(-2, "cancelled");
        assertEquals("", Application.WechatLoginCode);
        wechatAnswers(0, "login-wx-code");
        assertEquals("login-wx-code", Application.WechatLoginCode);
        // Resuming LoginActivity picks up the stored code, empties the field again and logs in
        // with it.
        controller.pause().resume();
        assertEquals("", Application.WechatLoginCode);
        assertLoggedIn();
    }

    @Test
    public void qqLogInUsesTheQqProfileAndStartsAnewAfterLogOut() {
        // QQ login needs no input here; the saved name starts with "QQ_" and no account is stored.
        click(login, R.id.login_qq);
        assertLoggedIn();
        assertTrue(SharedPre.instance().getString("userName").startsWith("QQ_"));
        assertNull(SharedPre.instance().getString("userAccount"));

        // Logging out from the profile clears the token; a new LoginActivity must then be able to
        // log in with QQ again.
        UserBasicActivity profile = Robolectric.setupActivity(UserBasicActivity.class);
        click(profile, R.id.logout);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SharedPre.instance().getString("token"));
        login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_qq);
        assertLoggedIn();
    }
}
