/*
 * Exercises HttpRestClient end to end against a BackendServer that runs in the same process on a
 * free port, started once for the class and stopped after it. Before each test the base URL in
 * SharedPre is pointed at that port. call() then sends a request and pumps the Robolectric main
 * looper until one of the listener's callbacks has run. Tests that need a session go through
 * logIn(), which leaves the token in SharedPre for the requests that follow. Server hooks such as
 * lastSmsCode, addCoupon and setUpgradeOffer supply what the client cannot produce itself, and
 * each test that signs in uses its own account names.
 */
package com.calmezo.jmschedule.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.model.DeviceInfo;
import com.calmezo.jmschedule.model.RechargeRecord;
import com.calmezo.jmschedule.model.SnowNote;
import com.calmezo.jmschedule.model.TodayTomato;
import com.calmezo.jmschedule.model.TomatoRecord;
import com.calmezo.jmschedule.model.TomatoSyncResult;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.model.VipUpdate;
import com.calmezo.jmschedule.model.WeChatPrePay;
import com.calmezo.jmschedule.net.api.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * The client against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRestClientTest {

    /**
     * Shared by all tests in the class; getPort() reports the port the server actually bound.
     */
    private static BackendServer server;

    /** What the listener got: the data, or the code and message. */
    private static class Answer {
        /**
         * done ends the wait loop in call(); success tells which of the two callbacks ran.
         */
        boolean done, success;
        /**
         * Only Success sets data, and only Failed sets code and msg.
         */
        Object data;
        int code;
        String msg;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the operating system pick any free port, so runs never compete for a fixed
        // one.
        server = new BackendServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Every request in a test goes to the in-process server through this key;
        // requestsWithoutTokenOrServerFail later overrides it within its own run.
        SharedPre.instance().setString("server_base_url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Sends the request, then keeps the test thread busy for up to 10 seconds, idling the main
     * looper so the client's posted callback can run, and fails the test if neither callback fires
     * in that time.
     */
    private Answer call(final ApiBase api) {
        final Answer answer = new Answer();
        HttpRestClient.api(api, new OnApiListener() {
            @Override
            public void Success(String name, Object data) {
                // Success must be delivered on the main looper; Failed is not checked for this.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                // Both callbacks must hand back the api's own getApi() value as the name.
                assertEquals(api.getApi(), name);
                answer.done = answer.success = true;
                answer.data = data;
            }

            @Override
            public void Failed(String name, int code, String msg) {
                assertEquals(api.getApi(), name);
                answer.done = true;
                answer.code = code;
                answer.msg = msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done && System.currentTimeMillis() < end) {
            // Robolectric's paused main looper runs posted work only when it is idled; without
            // this the result would never reach the listener.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer to " + api.getApi(), answer.done);
        return answer;
    }

    /**
     * Like call(), but fails the test with the api name, code and message on a failure answer, and
     * returns the data for the caller to cast.
     */
    private Object ok(ApiBase api) {
        Answer answer = call(api);
        assertTrue(api.getApi() + " failed: " + answer.code + " " + answer.msg, answer.success);
        return answer.data;
    }

    /** Signs up (or logs in) and saves the token as LoginActivity does. */
    private User logIn(String account) {
        // Login is tried first, so a second logIn with the same account (as in
        // loggingOutADeviceEndsItsToken) reuses that user; sign-up happens only when login fails.
        Answer answer = call(new ApiLoginByAccount(Application.sContext, account, "pw"));
        if (!answer.success) {
            answer = call(new ApiSignUpAccount(Application.sContext, account, "pw"));
        }
        User user = (User) answer.data;
        // Requests that need a session depend on this key; requestsWithoutTokenOrServerFail gets
        // 401 without it.
        SharedPre.instance().setString("token", user.getToken());
        return user;
    }

    @Test
    public void unknownAccountAnswers204ThenSignUpLogsIn() {
        // Logging in before any sign-up is expected to answer code 204.
        Answer unknown = call(new ApiLoginByAccount(Application.sContext, "ann", "pw"));
        assertEquals(204, unknown.code);

        User signedUp = (User) ok(new ApiSignUpAccount(Application.sContext, "ann", "pw"));
        assertEquals("ann", signedUp.getUserAccount());
        // A new user starts with isDoublemint false; couponMakesVipWhileOrdersStayUnpaid shows it
        // turning true after a coupon.
        assertFalse(signedUp.isDoublemint());

        User loggedIn = (User) ok(new ApiLoginByAccount(Application.sContext, "ann", "pw"));
        assertEquals(signedUp.getUserId(), loggedIn.getUserId());
    }

    @Test
    public void requestsWithoutTokenOrServerFail() {
        // This test never calls logIn, so no token is sent and the server answers 401.
        assertEquals(401, call(new ApiGetDetailUser()).code);

        // closedPort() hands back a port whose socket is already closed, so the connection fails
        // and the client reports -1 with the net_error string instead of a server code.
        SharedPre.instance().setString("server_base_url", "http://127.0.0.1:" + closedPort() + "/");
        Answer down = call(new ApiGetDetailUser());
        assertEquals(-1, down.code);
        assertEquals(Application.sContext.getString(R.string.net_error), down.msg);
    }

    @Test
    public void nullListenerStillStoresTheCategoryList() {
        logIn("cat");
        CategoryList added = (CategoryList) ok(new ApiAddCategory("工作"));

        // With a null listener there is no callback to wait on, so the loop below waits for the
        // client to write category_list instead.
        HttpRestClient.api(new ApiGetCategoryList(), null);
        long end = System.currentTimeMillis() + 10000;
        // Same 10-second limit and looper idling as call().
        while (SharedPre.instance().getString("category_list") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        List<CategoryList> stored = JSON.parseArray(SharedPre.instance().getString("category_list"), CategoryList.class);
        assertEquals(1, stored.size());
        assertEquals(added.getCategoryId(), stored.get(0).getCategoryId());
        assertEquals("工作", stored.get(0).getCategoryName());
    }

    @Test
    public void phoneLogInAndBindUseTheSentCodes() {
        String phone = "13800000001";
        ok(new ApiGetSmsCodeByLogin(phone));
        // A wrong code answers 205; the right one is read back from the server through
        // lastSmsCode.
        assertEquals(205, call(new ApiLoginByPhoneNumber(Application.sContext, phone, "0000")).code);
        User phoneUser = (User) ok(new ApiLoginByPhoneNumber(Application.sContext, phone, server.lastSmsCode(phone)));
        assertEquals(Long.parseLong(phone), phoneUser.getPhoneNumber());

        User other = logIn("bob");
        ok(new ApiGetSmsCodeByBind(phone));
        String code = server.lastSmsCode(phone);
        // The number already belongs to the phone user, so a plain bind answers 114; the force
        // variant then binds it to bob and returns the number as a Long.
        assertEquals(114, call(new ApiBindPhoneNumber(phone, code)).code);
        assertEquals(Long.parseLong(phone), ok(new ApiBindPhoneNumberForce(phone, code)));
        assertEquals(Long.parseLong(phone), ((User) ok(new ApiGetDetailUser())).getPhoneNumber());

        // After bob's account and password change to bob2 and pw2, logging in with the new pair
        // yields bob's userId.
        ok(new ApiConfigAccount("bob2", "pw2"));
        assertEquals(other.getUserId(), ((User) ok(new ApiLoginByAccount(Application.sContext, "bob2", "pw2"))).getUserId());
    }

    @Test
    public void qqAndWechatLogInByTheIdTheyBring() {
        User qq = (User) ok(new ApiLoginByQq(Application.sContext, "open-1", "小明", "http://127.0.0.1/head.png"));
        assertEquals("小明", qq.getUserName());
        // A second QQ login with the same open id returns the same user, even with a different
        // name and an empty head URL.
        assertEquals(qq.getUserId(), ((User) ok(new ApiLoginByQq(Application.sContext, "open-1", "x", ""))).getUserId());
        User wx = (User) ok(new ApiLoginByWechat(Application.sContext, "wx-code"));
        assertFalse(qq.getUserId() == wx.getUserId());
        // An empty WeChat code answers 201.
        assertEquals(201, call(new ApiLoginByWechat(Application.sContext, "")).code);
    }

    @Test
    public void couponMakesVipWhileOrdersStayUnpaid() {
        User user = logIn("vip");
        // The later deadline check expects the exchange to move vipDeadTime more than 29 days past
        // now.
        server.addCoupon("GIFT30", 30);
        assertEquals(206, call(new ApiExchangeCoupons("NOPE")).code);
        // The upgrade offer is set while the user is not yet VIP, and canUpdate stays false until
        // the coupon is exchanged.
        server.setUpgradeOffer(user.getUserId(), 16, System.currentTimeMillis() + 3600000);
        assertFalse(((VipUpdate) ok(new ApiGetVipUpdateStatus())).isCanUpdate());

        ok(new ApiExchangeCoupons("GIFT30"));
        User vip = (User) ok(new ApiGetDetailUser());
        assertTrue(vip.isDoublemint());
        assertTrue(vip.getVipDeadTime() > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        VipUpdate update = (VipUpdate) ok(new ApiGetVipUpdateStatus());
        assertTrue(update.isCanUpdate());
        assertEquals(16, update.getUpdateType());

        // Both orders are only created, never paid, so neither may change the VIP state.
        String order = (String) ok(new ApiAliPay(Application.sContext, 7, -1));
        assertTrue(order.contains("out_trade_no="));
        WeChatPrePay pay = (WeChatPrePay) ok(new ApiWxPrePay(Application.sContext, 3, 6, "jump"));
        assertNotNull(pay.getPrepayid());
        assertFalse(pay.getTimestamp().equals(pay.getNonce_str()));

        // Newest first: the WeChat order, the Alipay order, then the coupon exchange, which is the
        // only paid record.
        List history = (List) ok(new ApiGetRechargeHistory());
        assertEquals(3, history.size());
        RechargeRecord wechat = (RechargeRecord) history.get(0);
        assertEquals("wechat", wechat.getPayWay());
        assertFalse(wechat.isPaid());
        assertFalse(((RechargeRecord) history.get(1)).isPaid());
        assertTrue(((RechargeRecord) history.get(2)).isPaid());
        // The unpaid orders leave the deadline where the coupon put it.
        assertEquals(vip.getVipDeadTime(), ((User) ok(new ApiGetDetailUser())).getVipDeadTime());
    }

    @Test
    public void loggingOutADeviceEndsItsToken() {
        logIn("dev");
        String firstToken = SharedPre.instance().getString("token");
        // A changed ANDROID_ID makes the second logIn come from another device, giving the account
        // two devices and two tokens.
        Settings.Secure.putString(Application.sContext.getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        logIn("dev");

        List devices = (List) ok(new ApiGetDeviceList());
        assertEquals(2, devices.size());
        DeviceInfo first = (DeviceInfo) devices.get(0);
        // The list is in login order, and only the device now in use is marked current.
        assertFalse(first.isCurrent());
        assertTrue(((DeviceInfo) devices.get(1)).isCurrent());
        // An unknown device id answers 207.
        assertEquals(207, call(new ApiLogoutDevice("none")).code);

        ok(new ApiLogoutDevice(first.getDeviceId()));
        assertEquals(1, ((User) ok(new ApiGetDetailUser())).getLoginDeviceNum());
        SharedPre.instance().setString("token", firstToken);
        // The first device's token has been ended, so using it answers 401.
        assertEquals(401, call(new ApiGetDeviceList()).code);
    }

    @Test
    public void syncedTomatoesCountTodayAndEarnSnow() {
        logIn("tom");
        long now = System.currentTimeMillis();
        List<Map<String, Object>> tomatoes = new ArrayList<>();
        tomatoes.add(tomato("t1", now - 1000, true));
        tomatoes.add(tomato("t2", now, true));
        tomatoes.add(tomato("t3", now, false));
        // Of the four pushed, t3 is not a focus tomato and the last has an empty id; the results
        // keep push order, and only the empty-id one fails.
        tomatoes.add(tomato("", now, true));
        List<TomatoSyncResult> results = (List<TomatoSyncResult>) ok(new ApiSyncPushTomato(Application.sContext, JSON.toJSONString(tomatoes)));
        assertEquals(4, results.size());
        assertEquals("t1", results.get(0).getTomatoId());
        assertTrue(results.get(0).isSucceed() && results.get(2).isSucceed());
        assertFalse(results.get(3).isSucceed());

        // Only the two focus tomatoes t1 and t2 count for today.
        assertEquals(2, ((TodayTomato) ok(new ApiGetTodayTomato())).getTomatoNum());
        List records = (List) ok(new ApiGetTomatoRecord());
        assertEquals(2, records.size());
        // t2 ends at now and t1 a second earlier, so t2 comes first.
        assertEquals(now, ((TomatoRecord) records.get(0)).getEndTime());
        assertEquals(1500, ((TomatoRecord) records.get(0)).getFocusDuration());
        ArrayList notes = (ArrayList) ok(new ApiGetSnowNotesList());
        assertEquals(2, notes.size());
        // Each counted tomato yields a note worth 1 snow, giving the user 2 snow in total.
        assertEquals(1, ((SnowNote) notes.get(0)).getSnowNum());
        User user = (User) ok(new ApiGetDetailUser());
        assertEquals(2, user.getSnow());
        assertEquals(2, user.getTomatoGain());
    }

    /** The JSON fields fastjson writes for a db.Tomato. */
    private static Map<String, Object> tomato(String id, long endTime, boolean focus) {
        // startTime lies 1,500,000 ms before endTime; the status is always "add".
        Map<String, Object> t = new HashMap<>();
        t.put("tomatoId", id);
        t.put("status", "add");
        t.put("startTime", endTime - 1500000);
        t.put("endTime", endTime);
        t.put("focusDuration", 1500);
        t.put("focus", focus);
        t.put("taskContent", "读书");
        return t;
    }

    /**
     * Binds port 0 and closes the socket before returning, so the returned port has nothing
     * listening on it.
     */
    private static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
