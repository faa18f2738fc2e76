/*
 * Builds the settings tab. It inflates one layout, points each row at another screen, and fills in
 * profile, VIP state and the lock switch from values kept in SharedPre. Requests for user details,
 * badge and VIP upgrade status go through HttpRestClient with this fragment as the listener.
 * Success either writes the returned user fields into SharedPre or hands the upgrade status to
 * updateVipUpdateView. onResume redraws from SharedPre and checks static flags on Application, set
 * by other screens, to decide whether to fetch again or apply a pending theme. A Handler repaints
 * the upgrade countdown once a second from updateDeadTime, which updateVipUpdateView sets before
 * it posts the first tick.
 */
package com.calmezo.jmschedule.acty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.Badge;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.model.VipUpdate;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetBadge;
import com.calmezo.jmschedule.net.api.ApiGetDetailUser;
import com.calmezo.jmschedule.net.api.ApiGetVipUpdateStatus;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontButton;
import com.calmezo.jmschedule.widget.FontTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

/**
 * The fragment is its own OnApiListener, so each request helper passes this. Results come back
 * through Success or Failed, told apart only by the methodName string.
 */
public class SetFragment extends Fragment implements OnApiListener {
    /**
     * Cached root view. onCreateView inflates and wires everything only while this is null. Later
     * calls return the same tree, without finding views again or resending the first two requests.
     */
    protected View mRootView;
    private CircleImageView userHead;
    private FontTextView userPhoneNumber, userName;
    private ImageView userSex;
    private FontButton setVipBtn;
    private FontTextView setThemeText, vipDeadTimeText;
    private View vipLayoutHideArrow;
    private View vipUpdateView;
    private FontButton vipUpdateBtn;
    private FontTextView vipUpdateCountDown, vipUpdateText, vipUpdateGiftText;
    private SwitchButton lockSwitch;
    private FontTextView loginDeviceNum;
    /**
     * Offer deadline in epoch milliseconds, because the handler subtracts Date.getTime() from it.
     * Only updateVipUpdateView assigns it, and only for upgrade types 15, 16 and 17.
     */
    private long updateDeadTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs once per fragment instance. A recreated view hierarchy reuses the cached root, and
        // all listeners stay bound to these view fields.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_set, container, false);
            userHead = mRootView.findViewById(R.id.head);
            userName = mRootView.findViewById(R.id.name);
            userSex = mRootView.findViewById(R.id.sex);
            userPhoneNumber = mRootView.findViewById(R.id.phone);
            loginDeviceNum = mRootView.findViewById(R.id.login_device_num);
            setVipBtn = mRootView.findViewById(R.id.set_vip_btn);
            setThemeText = mRootView.findViewById(R.id.set_theme_text);
            vipLayoutHideArrow = mRootView.findViewById(R.id.vip_layout_hide_arrow);
            vipDeadTimeText = mRootView.findViewById(R.id.vip_dead_time);
            vipUpdateView = mRootView.findViewById(R.id.vip_update_layout);
            vipUpdateCountDown = mRootView.findViewById(R.id.vip_update_cunt);
            vipUpdateText = mRootView.findViewById(R.id.vip_update_text);
            vipUpdateGiftText = mRootView.findViewById(R.id.vip_update_gift_text);
            vipUpdateBtn = mRootView.findViewById(R.id.vip_update_btn);
            lockSwitch = mRootView.findViewById(R.id.lock_switch);

            // Head, name, sex icon and the account row all share one listener, so each of them
            // opens UserBasicActivity.
            userHead.setOnClickListener(toUserBasicLr);
            userName.setOnClickListener(toUserBasicLr);
            userSex.setOnClickListener(toUserBasicLr);
            mRootView.findViewById(R.id.account_and_safe).setOnClickListener(toUserBasicLr);

            mRootView.findViewById(R.id.login_device_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetDeviceActivity.class);
                    startActivity(intent);
                }
            });

            userPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetSnowActivity.class);
                    startActivity(intent);
                }
            });

            // The stored isDoublemint flag picks the target. When it is true this opens
            // SetVipActivity; otherwise it opens VipActivity with rechargeFrom 3, the same extra
            // the setVipBtn listener sends.
            mRootView.findViewById(R.id.set_vip_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharedPre.instance().getBoolean("isDoublemint")) {
                        Intent intent = new Intent(getActivity(), SetVipActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        intent.putExtra("rechargeFrom", 3);
                        startActivity(intent);
                    }
                }
            });

            setVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    intent.putExtra("rechargeFrom", 3);
                    startActivity(intent);
                }
            });

            // Each tap stores the opposite of the current "is_hide_vip_layout" value: false
            // becomes true and true becomes false.
            vipLayoutHideArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isHide = SharedPre.instance().getBoolean("is_hide_vip_layout");
                    SharedPre.instance().setBoolean("is_hide_vip_layout", !isHide);
                }
            });

            vipUpdateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateVipUpdateView tags the button with 15, 16 or 17 in the same branch
                    // that makes it visible. The unboxing cast therefore reads one of those
                    // values, which is forwarded as updateType alongside rechargeFrom 4.
                    int updateType = (int) v.getTag();
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    intent.putExtra("rechargeFrom", 4);
                    intent.putExtra("updateType", updateType);
                    getActivity().startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.set_sync_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetSyncActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.set_theme_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ThemeActivity.class);
                    startActivity(intent);
                }
            });

            // One mediaOpen value, read once here, decides the theme row, the widget theme row and
            // the promotion banner below.
            boolean mediaOpen = SharedPre.instance().getBooleanDefTrue("mediaOpen");
            if (mediaOpen) {
                mRootView.findViewById(R.id.set_theme_layout).setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.set_theme_layout).setVisibility(View.GONE);
            }

            mRootView.findViewById(R.id.set_widget_theme_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetWidgetThemeActivity.class);
                    startActivity(intent);
                }
            });

            if (mediaOpen) {
                mRootView.findViewById(R.id.set_widget_theme_layout).setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.set_widget_theme_layout).setVisibility(View.GONE);
            }

            mRootView.findViewById(R.id.set_basic_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetBasicActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.set_task_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetTaskActivity.class);
                    startActivity(intent);
                }
            });

            // 开启锁屏密码layout的点击事件
            mRootView.findViewById(R.id.lock_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String lockKey = SharedPre.instance().getString("lock_key");
                    boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");

                    // A null lock_key means no lock is set. Users without isDoublemint go to
                    // VipActivity with rechargeFrom 5 and stop there. Others open LockActivity
                    // with type 1. When a key exists, the tap asks for confirmation before
                    // removing it.
                    if (lockKey == null) {
                        if (!isDoublemint) {
                            Intent intent = new Intent(getActivity(), VipActivity.class);
                            intent.putExtra("rechargeFrom", 5);
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(getActivity(), LockActivity.class);//开启锁屏密码
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        ViewUtil.showConfirmDialog(getActivity(), getString(R.string.warn_sure_cancel_lock), getString(R.string.sure), getString(R.string.not_yet), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The key is cleared first so that updateView, and the next tap on
                                // this row, both see no lock. The switch is then unchecked by
                                // hand, because updateView only runs again on resume.
                                SharedPre.instance().setString("lock_key", null);//取消锁屏密码
                                lockSwitch.setChecked(false);
                            }
                        });
                    }
                }
            });

            mRootView.findViewById(R.id.set_guide_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SetGuideActivity.class));
                }
            });

            mRootView.findViewById(R.id.set_more_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SetMoreActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.set_share_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.shareAppText(getActivity());
                }
            });

            mRootView.findViewById(R.id.set_agreement_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The page address is placed on a static field of Application instead of an
                    // intent extra, and is set before WebActivity is started.
                    Application.tempWebUrl = "file:///android_asset/privacy_agreement.html";
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.set_feecback_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            });

            // The banner appears only when mediaOpen, activity_101_open and activity_gift_open are
            // all true and isDoublemint is false. Every other combination hides it.
            if (mediaOpen) {
                boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
                boolean mediaActivity101 = SharedPre.instance().getBoolean("activity_101_open");
                boolean mediaActivityVipGift = SharedPre.instance().getBoolean("activity_gift_open");
                if (mediaActivity101 && mediaActivityVipGift && !isDoublemint) {
                    mRootView.findViewById(R.id.activity_view).setVisibility(View.VISIBLE);
                    ImageView activityImage = mRootView.findViewById(R.id.activity_image);
                    String imageUrl = SharedPre.instance().getString("activity_101_image_1");
                    // Picasso loads only a non-empty stored URL and shows the icon_sale image
                    // while loading or on error. When no URL is stored, the layout's own image
                    // stays.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Picasso.get().load(imageUrl).placeholder(R.mipmap.icon_sale).error(R.mipmap.icon_sale).into(activityImage);
                    }
                    String giftTitle = SharedPre.instance().getString("activity_gift_title", "会员1折狂欢 附赠品牌定制好礼");
                    String giftSubtitle = SharedPre.instance().getString("activity_gift_subtitle", "特惠限时活动进行时");
                    FontTextView activityText1 = mRootView.findViewById(R.id.activity_text1);
                    FontTextView activityText2 = mRootView.findViewById(R.id.activity_text2);
                    activityText1.setText(giftTitle);
                    activityText2.setText(giftSubtitle);
                    mRootView.findViewById(R.id.activity_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), VipActivity.class);
                            intent.putExtra("rechargeFrom", 15);
                            intent.putExtra("show_101_dialog", true);
                            startActivity(intent);
                        }
                    });
                } else {
                    mRootView.findViewById(R.id.activity_view).setVisibility(View.GONE);
                }
            } else {
                mRootView.findViewById(R.id.activity_view).setVisibility(View.GONE);
            }

            // The first two requests are sent only on the first inflation. The badge is fetched
            // only from onResume, when one of the Application flags is set.
            getDetailUser();
            getVipUpdateStatus();
        }
        return mRootView;
    }

    /**
     * Each helper starts exactly one request and returns at once. Its response reaches Success or
     * Failed on this fragment.
     */
    private void getDetailUser() {
        HttpRestClient.api(new ApiGetDetailUser(), this);
    }

    private void getBadge() {
        HttpRestClient.api(new ApiGetBadge(), this);
    }

    private void getVipUpdateStatus() {
        HttpRestClient.api(new ApiGetVipUpdateStatus(), this);
    }

    /**
     * Reads SharedPre only and makes no request. Values stored by Success therefore appear the
     * next time this runs, which in this class is onResume.
     */
    private void updateView() {
        String head = SharedPre.instance().getString("head");
        String name = SharedPre.instance().getString("userName", "User");
        long phoneNumber = SharedPre.instance().getLong("phoneNumber");
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        int sex = SharedPre.instance().getInt("userSex");
        int deviceNum = SharedPre.instance().getInt("loginDeviceNum");
        long vipDeadTime = SharedPre.instance().getLong("vipDeadTime");
        if (!TextUtils.isEmpty(head)) {
            Picasso.get().load(head).placeholder(R.mipmap.icon_circle_user).error(R.mipmap.icon_circle_user).into(userHead);
        }
        this.userName.setText(name);
        userSex.setImageResource(sex == 0 ? R.mipmap.icon_sex_0 : R.mipmap.icon_sex_1);
        // A stored phone number of 0 hides the row. The text is still set below, but stays
        // invisible.
        userPhoneNumber.setVisibility(phoneNumber == 0 ? View.GONE : View.VISIBLE);
        String phoneNumberText = String.valueOf(phoneNumber);
        // Mask the middle digits of the phone number
        if (phoneNumberText.length() > 8) {
            phoneNumberText = phoneNumberText.substring(0, 3) + "****" + phoneNumberText.substring(7);
            userPhoneNumber.setText(phoneNumberText);
        } else {
            userPhoneNumber.setText(phoneNumberText);
        }
        loginDeviceNum.setText(getString(R.string.current_login_device_num, String.valueOf(deviceNum)));
        // For VIP users the buy button is swapped for the expiry text. DateUtil's string is
        // matched against the overdue and lifelong resource strings. Any other value is placed
        // into the overdue_to format.
        if (isDoublemint) {
            setVipBtn.setVisibility(View.GONE);
            vipDeadTimeText.setVisibility(View.VISIBLE);
            long currentTime = new Date().getTime();
            String text = DateUtil.getVipDeadTimeStr(getActivity(), currentTime, vipDeadTime);
            if (getString(R.string.overdue).equals(text)) {
                vipDeadTimeText.setText(R.string.overdue);
            } else if (getString(R.string.lifelong).equals(text)) {
                vipDeadTimeText.setText(R.string.lifelong_vip);
            } else {
                text = getString(R.string.overdue_to, text);
                vipDeadTimeText.setText(text);
            }
        } else {
            vipDeadTimeText.setVisibility(View.GONE);
            setVipBtn.setVisibility(View.VISIBLE);
        }
        // The switch only mirrors whether a lock key is stored. Taps on the lock row, not the
        // switch, change the key.
        String lockKey = SharedPre.instance().getString("lock_key");
        if (lockKey != null) {
            lockSwitch.setChecked(true);
        } else {
            lockSwitch.setChecked(false);
        }
    }

    /**
     * Shared by the head, name, sex and account views set up in onCreateView.
     */
    private View.OnClickListener toUserBasicLr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UserBasicActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here under the simple class name and ends in onPause under the same
        // name, so each visible period is one page view.
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());
        updateView();
        // Other screens set these static flags. Each flag is reset before the requests go out, so
        // it triggers one refetch per set. Either flag sends the same two requests.
        if (Application.tempAfterVip) {
            Application.tempAfterVip = false;
            getDetailUser();
            getBadge();
        }
        if (Application.tempNeedUpdateUserView) {
            Application.tempNeedUpdateUserView = false;
            getDetailUser();
            getBadge();
        }
        // A theme picked in ThemeActivity
        if (Application.tempSwitchTheme >= 0) {
            // The value -1 means no theme is pending. Resetting it before themeClick keeps a
            // return from themeClick from leaving it armed. The index also selects the resource
            // from Application.THEMES, so it must be within that array.
            int theme = Application.tempSwitchTheme;
            Application.tempSwitchTheme = -1;
            themeClick(theme, Application.THEMES[theme]);
        }
    }

    /**
     * The panel shows only when isDoublemint is stored and the response allows an upgrade. Types
     * 15, 16 and 17 each choose a text, set the button tag and restart the countdown. Any other
     * type hides the panel and stops ticking.
     */
    private void updateVipUpdateView(VipUpdate vipUpdate) {
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        if (isDoublemint && vipUpdate.isCanUpdate()) {
            vipUpdateView.setVisibility(View.VISIBLE);
            vipUpdateBtn.setVisibility(View.VISIBLE);
            if (vipUpdate.getUpdateType() == 15) {
                vipUpdateText.setText(R.string.upgrade_12_136);
                vipUpdateBtn.setTag(15);
                updateDeadTime = vipUpdate.getUpdateDeadTime();
                // Removing what-0 messages first leaves only one tick chain. Without it, a second
                // status response would start a second chain and the clock would update twice a
                // second.
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            } else if (vipUpdate.getUpdateType() == 16) {
                vipUpdateText.setText(R.string.upgrade_36_112);
                vipUpdateBtn.setTag(16);
                updateDeadTime = vipUpdate.getUpdateDeadTime();
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            } else if (vipUpdate.getUpdateType() == 17) {
                vipUpdateText.setText(R.string.upgrade_68_80);
                vipUpdateBtn.setTag(17);
                updateDeadTime = vipUpdate.getUpdateDeadTime();
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            } else {
                vipUpdateView.setVisibility(View.GONE);
                vipUpdateBtn.setVisibility(View.GONE);
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
            // The gift line and the longer button label appear only when both activity flags are
            // stored as true.
            boolean mediaActivity101 = SharedPre.instance().getBoolean("activity_101_open");
            boolean mediaActivityVipGift = SharedPre.instance().getBoolean("activity_gift_open");
            if (mediaActivity101 && mediaActivityVipGift) {
                vipUpdateGiftText.setVisibility(View.VISIBLE);
                vipUpdateBtn.setText(R.string.super_upgrade_and_gift);
            } else {
                vipUpdateGiftText.setVisibility(View.GONE);
                vipUpdateBtn.setText(R.string.super_upgrade);
            }

            // The hide arrow and the upgrade panel are never shown together: the arrow is hidden
            // on the eligible branch and shown on the other.
            vipLayoutHideArrow.setVisibility(View.GONE);
        } else {
            vipLayoutHideArrow.setVisibility(View.VISIBLE);
            vipUpdateGiftText.setVisibility(View.GONE);
            vipUpdateView.setVisibility(View.GONE);
            vipUpdateBtn.setVisibility(View.GONE);
            // A null token clears every pending message on this handler, which cancels any
            // scheduled tick.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    // Ticks the upgrade offer countdown once a second until the deadline is reached
    private Handler mHandler = new Handler() {
        // Each tick turns the time left into hh:mm:ss. With 3725500 ms left, secondsLeft = 3725,
        // minute = 62, hour = 1, second = 5, minute_fix = 2 and hour_fix = 1, giving "01:02:05".
        // Hours wrap at 24, so 90000 s left has hour 25 and shows "01:00:00".
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    long nowDate = new Date().getTime();
                    long secondsLeft = (updateDeadTime - nowDate) / 1000;
                    long minute = secondsLeft / 60;
                    long hour = minute / 60;
                    long second = secondsLeft % 60;
                    long minute_fix = minute % 60;
                    long hour_fix = hour % 24;
                    String hourText = hour_fix + "";
                    String minuteText = minute_fix + "";
                    String secondText = second + "";
                    // Values below ten get a leading zero, so 7 shows as "07" and 0 as "00".
                    if (hour_fix < 10) {
                        hourText = "0" + hour_fix;
                    } else if (hour_fix == 0) {
                        hourText = "00";
                    }
                    if (minute_fix < 10) {
                        minuteText = "0" + minute_fix;
                    } else if (minute_fix == 0) {
                        minuteText = "00";
                    }
                    if (second < 10) {
                        secondText = "0" + second;
                    } else if (second == 0) {
                        secondText = "00";
                    }
                    vipUpdateCountDown.setText(hourText + ":" + minuteText + ":" + secondText);
                    // Once the deadline is reached the panel is hidden and no further tick is
                    // posted, which ends the chain.
                    if (secondsLeft <= 0) {
                        vipUpdateView.setVisibility(View.GONE);
                    } else {
                        // Re-posting what 0 with a 1000 ms delay keeps the chain going until
                        // secondsLeft reaches zero or updateVipUpdateView cancels it.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The checks run in order. Without isDoublemint, any theme index above 0 opens ThemeActivity
     * instead. Choosing the current theme does nothing. A running sync shows a toast and stops. A
     * running tomato session asks first. Otherwise the theme switches at once. The index is stored
     * only after switchTheme, and the cast requires the host activity to be MainActivity.
     */
    private void themeClick(int theme, int resId) {
        if (!SharedPre.instance().getBoolean("isDoublemint") && theme > 0) {
            startActivity(new Intent(getActivity(), ThemeActivity.class));
            return;
        }
        int currentTheme = SharedPre.instance().getInt("current_theme");
        if (currentTheme == theme) {
            return;
        }
        if (Application.isSyncTask) {
            ToastHelper.show(getActivity(), R.string.tip_syncing_plz_wait);
            return;
        }
        if (Application.isTomatoRun) {
            // The switch and the stored index both happen only inside the confirm callback.
            // Cancelling the dialog leaves current_theme unchanged.
            ViewUtil.showConfirmDialog(getActivity(), getString(R.string.warn_tomato_focusing_sure_switch_theme), getString(R.string.switch_theme), getString(R.string.not_yet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).switchTheme(resId);
                    SharedPre.instance().setInt("current_theme", theme);
                }
            });
            return;
        }
        ((MainActivity) getActivity()).switchTheme(resId);
        SharedPre.instance().setInt("current_theme", theme);
    }

    /**
     * Picks the marker for one theme swatch: the current index gets the ok icon, and for non-VIP
     * users any index other than 0 gets the lock icon. For example, with current 2 and no VIP,
     * index 2 shows ok, index 3 shows the lock and index 0 shows nothing.
     */
    private void configThemeCircle(ImageView imageView, int index, int current, boolean isDoublemint) {
        if (index == current) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.icon_ok);
        } else if (!isDoublemint && index != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.icon_lock);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void Failed(String methodName, int code, String msg) {
        // Code -1 shows the message alone. Any other code is added in brackets, so "Timeout" with
        // code 500 shows "Timeout (500)".
        if (code != -1) {
            ToastHelper.show(getActivity(), msg + " (" + code + ")");
        } else {
            ToastHelper.show(getActivity(), msg);
        }
    }

    @Override
    public void Success(String methodName, Object obj) {
        // Dispatch is by exact string match on methodName. A name that matches none of the three
        // branches is ignored without any effect.
        if (methodName.equals("todoList/getDetailUser")) {
            User user = (User) obj;
            // Every user field is saved to SharedPre, including the isDoublemint and vipDeadTime
            // values that updateView and the click handlers read. The views are not refreshed from
            // here.
            SharedPre.instance().setInt("userId", user.getUserId());
            SharedPre.instance().setLong("createTime", user.getCreateTime());
            SharedPre.instance().setString("userName", user.getUserName());
            SharedPre.instance().setString("head", user.getHead());
            SharedPre.instance().setInt("userSex", user.getSex());
            SharedPre.instance().setBoolean("isDoublemint", user.isDoublemint());
            SharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            SharedPre.instance().setLong("phoneNumber", user.getPhoneNumber());
            SharedPre.instance().setString("userAccount", user.getUserAccount());
            SharedPre.instance().setInt("taskCompleted", user.getTaskCompleted());
            SharedPre.instance().setInt("tomatoGain", user.getTomatoGain());
            SharedPre.instance().setInt("snow", user.getSnow());
            SharedPre.instance().setInt("usedSnow", user.getUsedSnow());
            SharedPre.instance().setInt("loginDeviceNum", user.getLoginDeviceNum());
        } else if (methodName.equals("todoList/getVipUpdateStatus")) {
            // The upgrade status is not stored. It goes straight to updateVipUpdateView, which
            // rebuilds the panel and the countdown from it.
            VipUpdate vipUpdate = (VipUpdate) obj;
            updateVipUpdateView(vipUpdate);
        } else if (methodName.equals("todoList/getBadge")) {
            Badge badge = (Badge) obj;
        }
    }

}
