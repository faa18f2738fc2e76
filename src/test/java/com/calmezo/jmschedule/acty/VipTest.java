/*
 * Drives the VIP purchase screens under Robolectric against the server started by TestBackend. The
 * screens covered are Alipay and WeChat plan payments, coupon redemption, recharge history, and
 * the membership status and habit-exchange screens. setUp swaps Application.api for a dynamic
 * proxy that records what the app sends to WeChat in sentReq and answers WXPayEntryActivity's
 * handleIntent with a PayResp carrying wechatAnswer; tearDown puts the saved API back. Each test
 * signs up a fresh user and sets the Application flags it asserts on before acting, so earlier
 * values can't decide the outcome. Results are checked on both sides: toasts, dialogs and started
 * activities in the UI, and orders and user state fetched with call(...).
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.call;
import static com.calmezo.jmschedule.TestBackend.click;
import static com.calmezo.jmschedule.TestBackend.next;
import static com.calmezo.jmschedule.TestBackend.signUp;
import static com.calmezo.jmschedule.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.TestBackend;
import com.calmezo.jmschedule.model.RechargeRecord;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.api.ApiAliPay;
import com.calmezo.jmschedule.net.api.ApiExchangeCoupons;
import com.calmezo.jmschedule.net.api.ApiGetDetailUser;
import com.calmezo.jmschedule.net.api.ApiGetRechargeHistory;
import com.calmezo.jmschedule.net.api.ApiWxPrePay;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.PaySelectDialog;
import com.calmezo.jmschedule.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The VIP page and its payments, coupons, recharge history and membership screen, against the
 * backend stand-in; billing answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * One day in milliseconds; long matters because 30 * DAY is 2,592,000,000, past the int range.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Kept so tests can add coupons and upgrade offers for the signed-up user.
     */
    private BackendServer server;
    /**
     * The API found at setUp, restored in tearDown.
     */
    private IWXAPI realApi;
    /**
     * Last request the app passed to sendReq; the WeChat test waits for it to become non-null.
     */
    private BaseReq sentReq;
    /**
     * Read each time handleIntent is called, so setting it before creating WXPayEntryActivity
     * picks the result that activity receives.
     */
    private int wechatAnswer;

    @Before
    public void setUp() {
        // Started first, so every call and sign-up below has a server to reach.
        server = TestBackend.start();
        // WeChat: the request the app sends, and the answer WeChat hands WXPayEntryActivity
        realApi = Application.api;
        // Every IWXAPI method lands here; only sendReq and handleIntent do anything, the rest just
        // return.
        Application.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                // args[0] is the request built by the app, kept for the field checks.
                sentReq = (BaseReq) args[0];
            } else if (method.getName().equals("handleIntent")) {
                // handleIntent's second argument is the event handler, so the activity's onResp
                // runs synchronously inside its own create.
                PayResp resp = new PayResp();
                resp.errCode = wechatAnswer;
                ((IWXAPIEventHandler) args[1]).onResp(resp);
            }
            // A boolean-returning method reports success with true; any other method gets null.
            return method.getReturnType() == boolean.class ? true : null;
        });
    }

    @After
    public void tearDown() {
        // Without this the proxy would stay installed for later tests in the same process.
        Application.api = realApi;
    }

    /**
     * Reads a TextView's current text by id; a cast failure means the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the page, then the pay dialog for the given plan. */
    private static PaySelectDialog choosePlan(Activity vip, int planLayout) {
        // buy_now comes first, before a plan layout is clicked.
        click(vip, R.id.buy_now);
        click(vip, planLayout);
        // The newest dialog must be the pay dialog; any other dialog here fails the cast.
        PaySelectDialog dialog = (PaySelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Entry 0 of the history; the history test shows that entry is the newest order, and a freshly
     * signed-up user has just the one.
     */
    private static RechargeRecord lastOrder() {
        return ((List<RechargeRecord>) call(new ApiGetRechargeHistory())).get(0);
    }

    @Test
    public void alipayPlanEndsUnpaid() {
        // A new user, so the history holds only the order made below.
        signUp("vip_ali");
        // Cleared so the check after payment shows the unpaid Alipay path leaves it false.
        Application.tempAfterVip = false;
        // Turned off again once the pay answer has been handled.
        Application.DEBUG = true;
        // opened from the widget's tip, as MainActivity's extra 10 does
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("new_main_todo", 10)).setup().get();
        // MainActivity only starts the VIP page; the test builds it from that intent so its extras
        // carry over.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), open.getComponent().getClassName());
        Activity vip = Robolectric.buildActivity(VipActivity.class, open).setup().get();
        // Plan 1, which the order and vipPayType must record as 1.
        choosePlan(vip, R.id.vip_1_layout).findViewById(R.id.alipay).performClick();
        // The pay thread has run to its end, so its answer is queued on the main looper
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("payRunnable result"))
                && Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(VipActivity.class.getName()))));
        // Runs the queued pay answer; without it the assertions below would run before the page
        // handled it.
        shadowOf(Looper.getMainLooper()).idle();
        // Put back before asserting, so a failing assertion does not leave it on.
        Application.DEBUG = false;

        assertNull(ShadowToast.getLatestToast()); // "6001" (not paid) is not reported
        assertFalse(vip.isFinishing());
        assertFalse(Application.tempAfterVip);
        // Set from the chosen plan even though the payment was not completed.
        assertEquals(1, Application.vipPayType);
        // Server side: the order exists as an unpaid Alipay order of plan 1, and the user is not
        // made VIP.
        RechargeRecord order = lastOrder();
        assertEquals("alipay", order.getPayWay());
        assertEquals(1, order.getPayType());
        assertFalse(order.isPaid());
        assertFalse(((User) call(new ApiGetDetailUser())).isDoublemint());
    }

    @Test
    public void wechatPrepayRequestCarriesTheSignedFields() {
        signUp("vip_wx");
        // These three are cleared so each check below shows what the payment flow itself set.
        Application.tempAfterVip = false;
        Application.WechatPayRequest = false;
        Application.tempNeedShowCommentGuide = false;
        // The controller is kept to drive pause and resume later, when the page reads the payment
        // result.
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class).setup();
        VipActivity vip = controller.get();
        // Plan 3, checked as the order's payType.
        choosePlan(vip, R.id.vip_3_layout).findViewById(R.id.wechat).performClick();
        // The prepay call runs off the main thread and ends in sendReq, so the test polls for it.
        waitFor(() -> sentReq != null);

        PayReq req = (PayReq) sentReq;
        RechargeRecord order = lastOrder();
        assertEquals("wechat", order.getPayWay());
        assertEquals(3, order.getPayType());
        assertFalse(order.isPaid());
        // The prepay id handed to WeChat is the server's order id.
        assertEquals(order.getOrderId(), req.prepayId);
        assertEquals(vip.getString(R.string.wechat_app_id), req.appId);
        assertEquals("standin", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        // A 16-character nonce; the timestamp is in seconds, e.g. 1,700,000,000,123 ms / 1000
        // gives 1,700,000,000, which must be within 60 of it.
        assertEquals(16, req.nonceStr.length());
        assertTrue(Math.abs(Long.parseLong(req.timeStamp) - System.currentTimeMillis() / 1000) < 60);
        assertNotEquals(req.nonceStr, req.timeStamp);
        assertFalse(req.sign.isEmpty());
        // Unlike the unpaid Alipay path, sending the WeChat request sets this flag.
        assertTrue(Application.tempAfterVip);

        // WeChat answers: a cancel leaves the page open, a paid answer closes it
        wechatAnswer = PayResp.ErrCode.ERR_USER_CANCEL;
        // create runs handleIntent, so the proxy hands the activity a cancel answer.
        Robolectric.buildActivity(WXPayEntryActivity.class).create();
        // The page reacts in onResume; after a cancel it stays open.
        controller.pause().resume();
        assertFalse(vip.isFinishing());
        wechatAnswer = PayResp.ErrCode.ERR_OK;
        // A paid answer makes the entry activity finish itself and raise WechatPayRequest.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).create().get().isFinishing());
        assertTrue(Application.WechatPayRequest);
        // On resume the page consumes the flag: it closes, clears WechatPayRequest and asks for
        // the comment guide.
        controller.pause().resume();
        assertTrue(vip.isFinishing());
        assertFalse(Application.WechatPayRequest);
        assertTrue(Application.tempNeedShowCommentGuide);
    }

    /**
     * Opens the overflow menu, picks item_0, types the code into the dialog and confirms. It waits
     * for any toast, so callers reset ShadowToast between calls so that it sees the new one.
     */
    private static void redeem(Activity vip, String code) {
        click(vip, R.id.more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not shown on screen, so its listener is called directly with the menu item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void couponExtendsVipAndEmptyCodeIsRefused() {
        signUp("vip_coupon");
        // A 30-day code on the server.
        server.addCoupon("VIP-COUPON", 30);
        Application.tempAfterVip = false;
        Activity vip = Robolectric.setupActivity(VipActivity.class);

        // Whitespace only counts as empty, so the input is trimmed before the empty check.
        redeem(vip, "  ");
        assertEquals(vip.getString(R.string.tip_cannot_empty), ShadowToast.getTextOfLatestToast());
        // A refused code leaves the flag untouched.
        assertFalse(Application.tempAfterVip);

        ShadowToast.reset();
        // Taken before redeeming, so the new deadline must reach at least before + 2,592,000,000
        // ms.
        long before = System.currentTimeMillis();
        // Surrounding spaces are trimmed, since the padded code still matches.
        redeem(vip, " VIP-COUPON ");
        assertEquals(vip.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Application.tempAfterVip);
        User user = (User) call(new ApiGetDetailUser());
        assertTrue(user.isDoublemint());
        assertTrue(user.getVipDeadTime() >= before + 30 * DAY);

        ShadowToast.reset(); // the code is good for one exchange
        redeem(vip, "VIP-COUPON");
        // The server's refusal shows its code, 206, in brackets at the end of the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(206)"));

        click(vip, R.id.more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // item_1 of the same menu opens the recharge history.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_1));
        assertEquals(RechargeHistoryActivity.class.getName(), next(vip));
    }

    @Test
    public void rechargeHistoryListsOrdersOrShowsEmpty() {
        signUp("vip_history_none");
        // A user with no orders: the empty view shows once loading ends.
        Activity empty = Robolectric.setupActivity(RechargeHistoryActivity.class);
        waitFor(() -> empty.findViewById(R.id.empty_view).isShown());

        signUp("vip_history");
        // Two unpaid orders made directly through the API; the second argument is the plan the row
        // later shows.
        call(new ApiAliPay(Application.sContext, 1, -1));
        call(new ApiWxPrePay(Application.sContext, 7, 9));
        Activity history = Robolectric.setupActivity(RechargeHistoryActivity.class);
        RecyclerView recycler = history.findViewById(R.id.recycler);
        // Rows load asynchronously; waiting for two also proves both orders are listed.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // RecyclerView binds rows only during layout, so it is measured and laid out at 480 by 800
        // before child 0 is read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        assertFalse(history.findViewById(R.id.empty_view).isShown());
        // Child 0 is the later WeChat order, so the list runs newest first.
        View newest = recycler.getChildAt(0);
        // The label is the pay-way name, a space, then the plan string filled with 7.
        assertEquals(history.getString(R.string.wechat_pay) + " " + history.getString(R.string.plan, 7),
                ((TextView) newest.findViewById(R.id.plan)).getText().toString());
        assertEquals(history.getString(R.string.unpaid), ((TextView) newest.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void setVipShowsStatusAndItsExchangeRowRedeems() {
        // The page reads membership from preferences; not a member shows the open-now text.
        SharedPre.instance().setBoolean("isDoublemint", false);
        ActivityController<SetVipActivity> controller = Robolectric.buildActivity(SetVipActivity.class).setup();
        SetVipActivity set = controller.get();
        assertEquals(set.getString(R.string.open_immediately), text(set, R.id.status_text));

        // 40 days ahead, so the status shows an end date.
        long deadTime = System.currentTimeMillis() + 40 * DAY;
        SharedPre.instance().setBoolean("isDoublemint", true);
        SharedPre.instance().setLong("vipDeadTime", deadTime);
        // The status is reread in onResume, so pause and resume apply the new preferences.
        controller.pause().resume();
        assertEquals(set.getString(R.string.vip_end_to) + DateUtil.getDateStrYmd(deadTime), text(set, R.id.status_text));
        // With this deadTime the status switches to the lifelong text instead of a date.
        SharedPre.instance().setLong("vipDeadTime", 4107042493001L);
        controller.pause().resume();
        assertEquals(set.getString(R.string.lifelong_vip), text(set, R.id.status_text));

        // Each row starts its screen, and next returns that screen's class name.
        click(set, R.id.recharge_list_layout);
        assertEquals(RechargeHistoryActivity.class.getName(), next(set));
        click(set, R.id.exchange_layout);
        assertEquals(HabitExchangeActivity.class.getName(), next(set));
        // The status row hands the VIP page rechargeFrom 9 and closes this screen.
        click(set, R.id.status_layout);
        assertEquals(9, shadowOf(set).getNextStartedActivity().getIntExtra("rechargeFrom", -1));
        assertTrue(set.isFinishing());

        signUp("vip_habit");
        // A 7-day code for the habit-exchange screen.
        server.addCoupon("VIP-HABIT", 7);
        Application.tempAfterVip = false;
        Activity exchange = Robolectric.setupActivity(HabitExchangeActivity.class);
        // An empty field is refused at once with a toast.
        click(exchange, R.id.btn_exchange);
        assertEquals(exchange.getString(R.string.tip_cannot_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) exchange.findViewById(R.id.code_input)).setText("VIP-HABIT");
        click(exchange, R.id.btn_exchange);
        // The exchange runs asynchronously; success closes the screen.
        waitFor(exchange::isFinishing);
        assertEquals(exchange.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Application.tempAfterVip);
        assertTrue(((User) call(new ApiGetDetailUser())).isDoublemint());
    }

    @Test
    public void upgradePanelShowsTheOffer() {
        signUp("vip_upgrade");
        // The user becomes VIP through a 365-day code redeemed directly on the server.
        server.addCoupon("VIP-UPGRADE", 365);
        call(new ApiExchangeCoupons("VIP-UPGRADE"));
        User user = (User) call(new ApiGetDetailUser());
        // The server's status is copied into the preferences the screens read.
        SharedPre.instance().setBoolean("isDoublemint", user.isDoublemint());
        SharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
        // An upgrade offer for this user that expires in one day.
        server.setUpgradeOffer(user.getUserId(), 16, System.currentTimeMillis() + DAY);

        Activity vip = Robolectric.setupActivity(VipActivity.class);
        // The upgrade panel appears only after the offer has loaded, so the test waits for it.
        waitFor(() -> vip.findViewById(R.id.vip_update_layout).isShown());
        assertTrue(vip.findViewById(R.id.vip_layout).isShown());
        assertEquals(vip.getString(R.string.upgrade_36_112), text(vip, R.id.vip_update_text));
        // The countdown is two digits each for hours, minutes and seconds, e.g. "23:59:58".
        assertTrue(text(vip, R.id.vip_update_cunt).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The current deadline is shown next to the offer.
        assertEquals(vip.getString(R.string.overdue_to, DateUtil.getDateStrYmd(user.getVipDeadTime())), text(vip, R.id.vip_dead_time));
        // Taking the upgrade opens the same pay dialog as a plan.
        click(vip, R.id.vip_update_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaySelectDialog);
    }
}
