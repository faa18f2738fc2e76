/*
 * Drives the logged-in account screens under Robolectric: binding a phone, setting an account and
 * password once, the device list, the snow notes and the profile. Each test first signs up or logs
 * in a new user through TestBackend, which saves that user's token in SharedPre before any screen
 * is built. Server answers reach the main looper from another thread, so each step that depends on
 * one waits through waitFor. The SMS code is read back from the server with lastSmsCode, and
 * outcomes are checked both on screen and by calling the API directly.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.call;
import static com.calmezo.jmschedule.TestBackend.click;
import static com.calmezo.jmschedule.TestBackend.logIn;
import static com.calmezo.jmschedule.TestBackend.next;
import static com.calmezo.jmschedule.TestBackend.signUp;
import static com.calmezo.jmschedule.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.TestBackend;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.api.ApiGetDetailUser;
import com.calmezo.jmschedule.net.api.ApiLoginByAccount;
import com.calmezo.jmschedule.net.api.ApiLoginByWechat;
import com.calmezo.jmschedule.net.api.ApiSyncPushTomato;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The account screens of a logged-in user, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Every test gets the same server, because TestBackend.start only creates one and afterwards
     * just returns it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /**
     * Only sets the text; nothing is submitted until a click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a dialog to appear, presses its positive button, then resets the shadow so the
     * next confirm waits for a new dialog instead of pressing this one again. Idling the looper
     * lets the click's work run.
     */
    private static void confirm() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns its rows. */
    private static RecyclerView rows(Activity activity, int count) {
        // Child rows exist only after a layout pass, so the adapter count is awaited first and the
        // list is then measured and laid out at a fixed 480 by 800 px, which must be tall enough
        // for all count rows to be children.
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == count);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    /**
     * Requests a code, waits for the loading view to hide once the request has finished, types the
     * code the server recorded for this phone and presses bind. It returns at once, so each caller
     * decides whether a confirm dialog follows.
     */
    private PhoneBindActivity bind(String phone) {
        PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        type(bind, R.id.input_phone, phone);
        click(bind, R.id.code_cuntdown);
        waitFor(() -> !bind.findViewById(R.id.loading).isShown());
        type(bind, R.id.input_code, server.lastSmsCode(phone));
        click(bind, R.id.btn_bind);
        return bind;
    }

    @Test
    public void phoneIsBoundAndForcedFromAnotherAccount() {
        // The same number is bound by two accounts; the second bind needs a confirm before the
        // phone moves to the new account.
        String phone = "13900000502";
        signUp("account_bind_a");
        PhoneBindActivity first = bind(phone);
        waitFor(first::isFinishing);
        assertEquals(Long.parseLong(phone), SharedPre.instance().getLong("phoneNumber"));

        signUp("account_bind_b");
        // Clearing the stored number and the update flag first means that the values asserted
        // afterwards can only come from the second bind.
        SharedPre.instance().setLong("phoneNumber", 0);
        Application.tempNeedUpdateUserView = false;
        PhoneBindActivity second = bind(phone);
        confirm();
        waitFor(second::isFinishing);
        assertEquals(Long.parseLong(phone), SharedPre.instance().getLong("phoneNumber"));
        assertEquals(Long.parseLong(phone), ((User) call(new ApiGetDetailUser())).getPhoneNumber());
        assertTrue(Application.tempNeedUpdateUserView);
    }

    @Test
    public void accountAndPasswordAreSetOnce() {
        User user = logIn(new ApiLoginByWechat(Application.sContext, "account-sap"));
        Activity set = Robolectric.buildActivity(SetAccountPasswordActivity.class).setup().get();
        // An all-digit account such as "2024" is refused with a toast, which is checked straight
        // after the click without waiting.
        type(set, R.id.account_input, "2024");
        type(set, R.id.password_input, "pw2");
        click(set, R.id.btn_sure);
        assertEquals(set.getString(R.string.tip_account_cannot_number), ShadowToast.getTextOfLatestToast());
        type(set, R.id.account_input, "account_sap");
        click(set, R.id.btn_sure);
        // After the confirm, logging in with the new account and password gives the same userId,
        // so both were set on the user WeChat created.
        confirm();
        waitFor(set::isFinishing);
        assertEquals(set.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(user.getUserId(), ((User) call(new ApiLoginByAccount(Application.sContext, "account_sap", "pw2"))).getUserId());
    }

    @Test
    public void otherDeviceIsListedAndLoggedOut() {
        // Changing ANDROID_ID between sign-up and log-in makes the server see two devices for one
        // account.
        Settings.Secure.putString(Application.sContext.getContentResolver(), Settings.Secure.ANDROID_ID, "account-phone");
        signUp("account_dev");
        Settings.Secure.putString(Application.sContext.getContentResolver(), Settings.Secure.ANDROID_ID, "account-pad");
        logIn(new ApiLoginByAccount(Application.sContext, "account_dev", "pw"));
        Activity devices = Robolectric.buildActivity(SetDeviceActivity.class).setup().get();
        assertTrue(devices.findViewById(R.id.vip_guide).isShown());
        RecyclerView list = rows(devices, 2);
        // Only the other device's row shows a logout button; the row for this device shows
        // this_device instead, and row order is not assumed.
        View other = list.getChildAt(0).findViewById(R.id.logout).isShown() ? list.getChildAt(0) : list.getChildAt(1);
        assertTrue(other.findViewById(R.id.logout).isShown());
        other.findViewById(R.id.logout).performClick();
        list = rows(devices, 1);
        assertTrue(list.getChildAt(0).findViewById(R.id.this_device).isShown());
    }

    @Test
    public void snowNotesListTheSnowEarned() {
        signUp("account_snow");
        long now = System.currentTimeMillis();
        // One focused tomato of 1,500,000 ms, which is 25 minutes, ending now; the profile fetched
        // next is expected to show 1 snow.
        call(new ApiSyncPushTomato(Application.sContext, "[{\"tomatoId\":\"s5t1\",\"startTime\":" + (now - 1500000)
                + ",\"endTime\":" + now + ",\"focus\":true}]"));
        // The server's snow count is stored in SharedPre under "snow" before the screen is built.
        SharedPre.instance().setInt("snow", ((User) call(new ApiGetDetailUser())).getSnow());
        Activity snow = Robolectric.buildActivity(SetSnowActivity.class).setup().get();
        assertEquals("1", text(snow.getWindow().getDecorView(), R.id.snow_num));
        click(snow, R.id.snow_notes_layout);
        // next takes the intent off the list, so it is read only once.
        assertEquals(SnowNotesActivity.class.getName(), next(snow));

        View row = rows(Robolectric.buildActivity(SnowNotesActivity.class).setup().get(), 1).getChildAt(0);
        assertEquals("+1", text(row, R.id.snow_num));
    }

    @Test
    public void profileOpensItsScreensAndLogsOut() {
        signUp("account_out");
        Activity profile = Robolectric.buildActivity(UserBasicActivity.class).setup().get();
        View root = profile.getWindow().getDecorView();
        assertEquals("account_out", text(root, R.id.account_text));
        assertEquals(profile.getString(R.string.not_bind), text(root, R.id.phone_text));
        // The account is already set, so tapping its row starts nothing; the phone is not bound,
        // so its row opens PhoneBindActivity.
        click(profile, R.id.account_layout);
        assertNull(next(profile));
        click(profile, R.id.phone_layout);
        assertEquals(PhoneBindActivity.class.getName(), next(profile));

        click(profile, R.id.logout);
        confirm();
        assertNull(SharedPre.instance().getString("token"));
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TASK must be set so that back cannot return to the logged-out user's screens.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With no stored account, the account row now leads to setting one instead.
        SharedPre.instance().setString("userAccount", null);
        profile = Robolectric.buildActivity(UserBasicActivity.class).setup().get();
        click(profile, R.id.account_layout);
        assertEquals(SetAccountPasswordActivity.class.getName(), next(profile));
    }
}
