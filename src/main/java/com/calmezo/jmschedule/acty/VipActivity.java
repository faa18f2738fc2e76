/*
 * Shows the membership purchase screen and drives its payment flow. onCreate and loadVipView build
 * the screen from flags and times kept in SharedPre, then ask the server for upgrade status, which
 * updateVipUpdateView renders. Plan taps go through showSelectDialog to an Alipay or WeChat prepay
 * request, and tempEnterStr and rechargeFrom are carried into that request. Every server reply
 * arrives in Success or Failed. The Alipay result comes back from a worker thread through
 * mHandler, and the same handler runs two self-repeating one-second countdowns: message 0 for the
 * upgrade offer and message 1 for the sale banner.
 */
package com.calmezo.jmschedule.acty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alipay.sdk.app.PayTask;
import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.AliPayResult;
import com.calmezo.jmschedule.model.VipUpdate;
import com.calmezo.jmschedule.model.WeChatPrePay;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiAliPay;
import com.calmezo.jmschedule.net.api.ApiExchangeCoupons;
import com.calmezo.jmschedule.net.api.ApiGetVipUpdateStatus;
import com.calmezo.jmschedule.net.api.ApiWxPrePay;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.Activity101GuideDialog;
import com.calmezo.jmschedule.widget.ContactAddressDialog;
import com.calmezo.jmschedule.widget.FontButton;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.PaySelectDialog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;
import java.util.Map;

/**
 * Acts as its own OnApiListener, so every HttpRestClient call made here reports back to Success or
 * Failed, which branch on the api path string.
 */
public class VipActivity extends Activity implements OnApiListener {
    private PaySelectDialog paySelectDialog;
    private View vipSaleLayout;
    private FontTextView countDownBarTime;

    private View vipView;
    private FontTextView vipDeadTimeText;

    private View vipUpdateView;
    private FontTextView vipUpdateCuntDown;
    private FontTextView vipUpdateText;
    private FontTextView vipUpdateGiftText;
    private FontButton vipUpdateBtn;
    /**
     * Upgrade plan code that the upgrade button passes to showSelectDialog, with 0 meaning no
     * upgrade offer. It is first taken from the intent in onCreate, then replaced by
     * updateVipUpdateView with 15, 16, 17 or 0 once the server status arrives.
     */
    private int updateType = 0;
    /**
     * Epoch milliseconds at which the upgrade countdown (message 0) ends. It is re-read from this
     * field on every tick.
     */
    private long updateDeadTime;

    private View vipLayout1;
    private View vipLayout2;
    private View vipLayout3;
    private View vipLayout4;
    private FontTextView vip4Label;
    private View activityView;

    private FontTextView vipSaleText;
    /**
     * Epoch milliseconds at which the sale countdown (message 1) ends. It is persisted under
     * vip_cuntdown_stop_time, so later visits count down to the same moment.
     */
    private long vipCuntdownStopTime;
    /**
     * Stays -1 when the intent has no rechargeFrom extra. It is forwarded unchanged into both
     * payment request constructors.
     */
    private int rechargeFrom = -1;
    /**
     * Empty until ContactAddressDialog answers, then holds the entered contact id or the literal
     * "jump". A non-empty value makes apiAliPay and apiWechatPay use the constructors that also
     * carry it.
     */
    private String tempEnterStr = "";

    private View vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes against Application.currentTheme.
        this.setTheme(Application.currentTheme);
        setContentView(R.layout.activity_vip2);
        Util.setStatusBarWhiteColor(this);
        Util.setNavigationBarColor(this, R.color.grey_0);

        vipSaleLayout = findViewById(R.id.count_down_layout);
        countDownBarTime = findViewById(R.id.cunt_down_time);
        vipSaleText = findViewById(R.id.cunt_down_text);

        vipView = findViewById(R.id.vip_layout);
        vipDeadTimeText = findViewById(R.id.vip_dead_time);

        vipUpdateView = findViewById(R.id.vip_update_layout);
        vipUpdateCuntDown = findViewById(R.id.vip_update_cunt);
        vipUpdateText = findViewById(R.id.vip_update_text);
        vipUpdateGiftText = findViewById(R.id.vip_update_gift_text);
        vipUpdateBtn = findViewById(R.id.vip_update_btn);

        vipLayout1 = findViewById(R.id.vip_1_layout);
        vipLayout2 = findViewById(R.id.vip_2_layout);
        vipLayout3 = findViewById(R.id.vip_3_layout);
        vipLayout4 = findViewById(R.id.vip_4_layout);
        vip4Label = findViewById(R.id.vip_4_label);

        activityView = findViewById(R.id.activity_view);

        // The stored sale text replaces the layout's default only when it is non-empty.
        String vipSaleTextStr = SharedPre.instance().getString("vipSaleText");
        if (!TextUtils.isEmpty(vipSaleTextStr)) {
            vipSaleText.setText(vipSaleTextStr);
        }

        //rechargeFrom
        Intent intent = getIntent();
        rechargeFrom = intent.getIntExtra("rechargeFrom", -1);

        //图片尺寸调整
        ImageView vipImage1 = findViewById(R.id.vip_image_1);
        String activityImageUrl = "http://images.example/new_guide_pic2.png";
        Picasso.get().load(activityImageUrl).placeholder(R.color.grey_1).error(R.color.grey_1)
                .into(vipImage1);
        // Width is the screen width minus 40 dp (density converts dp to pixels), and height keeps
        // a 1024:684 ratio. For example, windowsWidth 1080 and density 3 give w = 960 and h =
        // 960/1024*684 = 641.25, which truncates to 641.
        int w = (int) (Global.windowsWidth - Global.density * 40);
        int h = (int) (((float) w / 1024) * 684);
        ViewUtil.reSizeLinearLayout(vipImage1, w, h);


        // The member card stays hidden until updateVipUpdateView decides from the server status
        // whether to show it.
        vipView.setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipActivity.this.finish();
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the more button and is inflated again on each tap.
                PopupMenu popup = new PopupMenu(VipActivity.this, findViewById(R.id.more));
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_vip_more, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_0:
                                ViewUtil.showEditDialog(VipActivity.this, VipActivity.this.getString(R.string.plz_edit_coupons_code), "", VipActivity.this.getString(R.string.sure), new ViewUtil.OnEditDialogListener() {
                                    @Override
                                    public void onEdit(String value) {
                                        // A blank code only shows a toast. Otherwise the trimmed
                                        // code is sent to ApiExchangeCoupons, and the reply
                                        // reaches the exchangeCoupons branch of Success or goes to
                                        // Failed.
                                        if (TextUtils.isEmpty(value.trim())) {
                                            ToastHelper.show(VipActivity.this, VipActivity.this.getString(R.string.tip_cannot_empty));
                                        } else {
                                            HttpRestClient.api(new ApiExchangeCoupons(value.trim()), VipActivity.this);
                                        }
                                    }
                                });
                                break;
                            case R.id.item_1:
                                Intent intent = new Intent(VipActivity.this, RechargeHistoryActivity.class);
                                VipActivity.this.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        // Each plan tile passes its own fixed pay type to showSelectDialog: 1, 7 and 3 for the
        // first three tiles and 6 for the fourth.
        findViewById(R.id.vip_1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDialog(1);
            }
        });

        findViewById(R.id.vip_2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDialog(7);
            }
        });

        findViewById(R.id.vip_3_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDialog(3);
            }
        });

        findViewById(R.id.vip_4_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When both activity flags are set, ContactAddressDialog runs first and stores the
                // entered contact id, or "jump" when declined, in tempEnterStr before the pay
                // dialog opens. Without both flags the dialog opens at once.
                boolean isActivity101Open = SharedPre.instance().getBoolean("activity_101_open");
                boolean isActivityGiftOpen = SharedPre.instance().getBoolean("activity_gift_open");

                if (isActivity101Open && isActivityGiftOpen) {
                    new ContactAddressDialog(VipActivity.this, new ContactAddressDialog.OnEnteredListener() {
                        @Override
                        public void onEntered(String contactId) {
                            tempEnterStr = contactId;
                            showSelectDialog(6);
                        }

                        @Override
                        public void onDontNeed() {
                            tempEnterStr = "jump";
                            showSelectDialog(6);
                        }
                    }).show();
                } else {
                    showSelectDialog(6);
                }

            }
        });

        vipUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same gating as the fourth tile, but opens the pay dialog with whatever
                // updateType holds at click time.
                boolean isActivity101Open = SharedPre.instance().getBoolean("activity_101_open");
                boolean isActivityGiftOpen = SharedPre.instance().getBoolean("activity_gift_open");

                if (isActivity101Open && isActivityGiftOpen) {
                    new ContactAddressDialog(VipActivity.this, new ContactAddressDialog.OnEnteredListener() {
                        @Override
                        public void onEntered(String contactId) {
                            tempEnterStr = contactId;
                            showSelectDialog(updateType);
                        }

                        @Override
                        public void onDontNeed() {
                            tempEnterStr = "jump";
                            showSelectDialog(updateType);
                        }
                    }).show();
                } else {
                    showSelectDialog(updateType);
                }

            }
        });

        activityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Activity101GuideDialog(VipActivity.this).show();
            }
        });

        // bottom_layout2 starts hidden, and each buy_now tap flips it between VISIBLE and GONE.
        findViewById(R.id.bottom_layout2).setVisibility(View.GONE);
        findViewById(R.id.buy_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.bottom_layout2).setVisibility(findViewById(R.id.bottom_layout2).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // The show_101_dialog extra triggers activityView's click handler programmatically, which
        // opens Activity101GuideDialog as if the banner had been tapped.
        boolean showDialog = getIntent().getBooleanExtra("show_101_dialog", false);
        if(showDialog){
            activityView.callOnClick();
        }

        // loadVipView renders at once from stored state, and the status request completes later in
        // Success.
        loadVipView();
        HttpRestClient.api(new ApiGetVipUpdateStatus(), this);
        // A non-zero updateType from the intent clicks the upgrade button programmatically. That
        // starts the payment flow for the intent's code before the server reply, which may later
        // overwrite updateType.
        updateType = getIntent().getIntExtra("updateType", 0);
        if (updateType != 0) {
            vipUpdateBtn.callOnClick();
        }
    }

    /**
     * Renders the deadline text, the activity banner, the tile layout and the sale countdown from
     * SharedPre and the current time only, with no network call.
     */
    private void loadVipView() {
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        long vipDeadTime = SharedPre.instance().getLong("vipDeadTime");
        long curTime = new Date().getTime();

        // Members see their deadline formatted by DateUtil.getVipDeadTimeStr; non-members see a
        // fixed literal.
        if (isDoublemint) {
            String deadTime = DateUtil.getVipDeadTimeStr(VipActivity.this, curTime, vipDeadTime);
            vipDeadTimeText.setText(getString(R.string.overdue_to, deadTime));
        } else {
            vipDeadTimeText.setText("尚未开通");
        }

        // activity_101_open controls the fourth tile and the third tile's background. Inside that
        // branch, activity_gift_open together with mediaOpen decides whether the banner shows, and
        // which label vip4Label gets.
        boolean activity_101_open = SharedPre.instance().getBoolean("activity_101_open");
        if (activity_101_open) {
            boolean activity_gift_open = SharedPre.instance().getBoolean("activity_gift_open");
            if (activity_gift_open) {
                boolean mediaOpen = SharedPre.instance().getBooleanDefTrue("mediaOpen");
                if (mediaOpen) {
                    activityView.setVisibility(View.VISIBLE);
                    vip4Label.setText("特惠+赠好礼");
                    // The two-argument getString supplies the literal fallback titles when nothing
                    // is stored under these keys.
                    String activityTitle = SharedPre.instance().getString("activity_gift_title", "会员1折狂欢 送定制赠品");
                    String activitySubtitle = SharedPre.instance().getString("activity_gift_subtitle", "特惠限时活动进行时");
                    ((FontTextView) findViewById(R.id.activity_text1)).setText(activityTitle);
                    ((FontTextView) findViewById(R.id.activity_text2)).setText(activitySubtitle);
                } else {
                    activityView.setVisibility(View.GONE);
                }
            } else {
                activityView.setVisibility(View.GONE);
                vip4Label.setText("特惠新春特惠");
            }

            vipLayout4.setVisibility(View.VISIBLE);
            // Opening the fourth tile switches the third tile to shape_rect_grey2. The else branch
            // restores shape_rect_vip_right when the activity is closed.
            vipLayout3.setBackgroundResource(R.drawable.shape_rect_grey2);

            ImageView activityImage = findViewById(R.id.activity_image);
            String activityImageUrl = SharedPre.instance().getString("activity_101_image_1");
            // The remote image is loaded only when a URL is stored. Otherwise the view keeps
            // whatever the layout gives it, and icon_sale stands in while loading and on error.
            if (!TextUtils.isEmpty(activityImageUrl)) {
                Picasso.get().load(activityImageUrl).placeholder(R.mipmap.icon_sale).error(R.mipmap.icon_sale)
                        .into(activityImage);
            }
        } else {
            activityView.setVisibility(View.GONE);
            vipLayout4.setVisibility(View.GONE);
            vipLayout3.setBackgroundResource(R.drawable.shape_rect_vip_right);
        }


        vipCuntdownStopTime = SharedPre.instance().getLong("vip_cuntdown_stop_time");
        // A stored 0 means no deadline has been saved yet. In that case
        // DateUtil.getNextDay0200Time(curTime, 7) computes one and saves it, so every later visit
        // reuses it.
        if (vipCuntdownStopTime == 0) {
            vipCuntdownStopTime = DateUtil.getNextDay0200Time(curTime, 7);
            SharedPre.instance().setLong("vip_cuntdown_stop_time", vipCuntdownStopTime);
        }
        LogHelper.i(VipActivity.class, "VIP vipCuntdownStopTime = " + vipCuntdownStopTime);

        // mHandler is null only after onDestroy. The sale countdown runs only for non-members
        // whose deadline has not passed. Removing message 1 before sending it keeps repeated calls
        // from starting a second parallel tick chain, because each tick reschedules itself.
        if (mHandler != null) {
            if (!isDoublemint && curTime <= vipCuntdownStopTime) {
                vipSaleLayout.setVisibility(View.VISIBLE);
                countDownBarTime.setVisibility(View.VISIBLE);
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
                LogHelper.i(VipActivity.class, "VIP show ");
            } else {
                // Hiding the banner also removes any pending tick, which ends the chain.
                vipSaleLayout.setVisibility(View.GONE);
                mHandler.removeMessages(1);
            }
        } else {
            vipSaleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the member upgrade card only when the user is a member, the server allows an upgrade,
     * and the type is positive. In that case it refreshes the deadline text and picks the text,
     * updateType and countdown for the type.
     */
    private void updateVipUpdateView(VipUpdate vipUpdate) {
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        long vipDeadTime = SharedPre.instance().getLong("vipDeadTime");
        long curTime = new Date().getTime();

        if (isDoublemint && vipUpdate.isCanUpdate() && vipUpdate.getUpdateType() > 0) {
            vipView.setVisibility(View.VISIBLE);
            String deadTime = DateUtil.getVipDeadTimeStr(VipActivity.this, curTime, vipDeadTime);
            vipDeadTimeText.setText(getString(R.string.overdue_to, deadTime));
            // Types 15, 16 and 17 each set their own upgrade text and updateType, copy the server
            // deadline, and restart countdown message 0. Any other positive type hides the upgrade
            // part and resets updateType to 0.
            if (vipUpdate.getUpdateType() == 15) {
                vipUpdateView.setVisibility(View.VISIBLE);
                vipUpdateBtn.setVisibility(View.VISIBLE);
                vipUpdateText.setText(R.string.upgrade_12_136);
                updateType = 15;
                updateDeadTime = vipUpdate.getUpdateDeadTime();
                // Removing before sending restarts a single chain, even if the status arrives more
                // than once.
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            } else if (vipUpdate.getUpdateType() == 16) {
                vipUpdateView.setVisibility(View.VISIBLE);
                vipUpdateBtn.setVisibility(View.VISIBLE);
                vipUpdateText.setText(R.string.upgrade_36_112);
                updateType = 16;
                updateDeadTime = vipUpdate.getUpdateDeadTime();
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            } else if (vipUpdate.getUpdateType() == 17) {
                vipUpdateView.setVisibility(View.VISIBLE);
                vipUpdateBtn.setVisibility(View.VISIBLE);
                vipUpdateText.setText(R.string.upgrade_68_80);
                updateType = 17;
                updateDeadTime = vipUpdate.getUpdateDeadTime();
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            } else {
                vipUpdateView.setVisibility(View.GONE);
                vipUpdateBtn.setVisibility(View.GONE);
                updateType = 0;
            }

            // The gift line and the button label follow the same two flags that make the upgrade
            // button show ContactAddressDialog first.
            boolean isActivity101Open = SharedPre.instance().getBoolean("activity_101_open");
            boolean isActivityGiftOpen = SharedPre.instance().getBoolean("activity_gift_open");
            if (isActivity101Open && isActivityGiftOpen) {
                vipUpdateGiftText.setVisibility(View.VISIBLE);
                vipUpdateBtn.setText(R.string.super_upgrade_and_gift);
            } else {
                vipUpdateGiftText.setVisibility(View.GONE);
                vipUpdateBtn.setText(R.string.super_upgrade);
            }
        } else {
            // Covers non-members and members without an allowed upgrade: the whole card is hidden
            // and updateType drops to 0.
            vipUpdateGiftText.setVisibility(View.GONE);
            vipView.setVisibility(View.GONE);
            updateType = 0;
        }
    }

    /**
     * The dialog is built once and reused. Its listener records the chosen type in
     * Application.vipPayType before starting the matching payment request.
     */
    private void showSelectDialog(int payType) {
        if (paySelectDialog == null) {
            paySelectDialog = new PaySelectDialog(this, new PaySelectDialog.OnPaySelectListener() {
                @Override
                public void onAlipaySelect(int vipPayType) {
                    Application.vipPayType = vipPayType;
                    apiAliPay(vipPayType);
                }

                @Override
                public void onWechatSelect(int vipPayType) {
                    Application.vipPayType = vipPayType;
                    apiWechatPay(vipPayType);
                }
            });
        }
        // setPayType runs on every call so the reused dialog reflects the latest tile. show is
        // skipped when the dialog is already open.
        paySelectDialog.setPayType(payType);
        if (!paySelectDialog.isShowing())
            paySelectDialog.show();
    }

    private void apiAliPay(int vipPayType) {
        LogHelper.i(getClass(), "ApiAliPay  payType = " + vipPayType);
        // An empty tempEnterStr picks the three-argument constructor. The order string the server
        // returns is handled in the alipay branch of Success.
        if (TextUtils.isEmpty(tempEnterStr)) {
            HttpRestClient.api(new ApiAliPay(this, vipPayType, rechargeFrom), this);
        } else {
            HttpRestClient.api(new ApiAliPay(this, vipPayType, rechargeFrom, tempEnterStr), this);
        }
    }

    private void apiWechatPay(int vipPayType) {
        //先调后台接口
        LogHelper.i(getClass(), "ApiWxPrePay  payType = " + vipPayType);
        // Uses the same constructor choice as apiAliPay. The prepay data comes back in the
        // wxPrePay branch of Success, which hands it to the WeChat SDK.
        if (TextUtils.isEmpty(tempEnterStr)) {
            HttpRestClient.api(new ApiWxPrePay(this, vipPayType, rechargeFrom), this);
        } else {
            HttpRestClient.api(new ApiWxPrePay(this, vipPayType, rechargeFrom, tempEnterStr), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is ended in onPause under the same simple class name.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());

        // When the shared WechatPayRequest flag is set on return, it is cleared first so the close
        // happens only once. The same comment-guide flag as a successful Alipay payment is then
        // raised, and the screen closes.
        if (Application.WechatPayRequest) {
            Application.WechatPayRequest = false;
            Application.tempNeedShowCommentGuide = true;
            VipActivity.this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object obj) {
        if (api.equals("todoList/wxPrePay")) {
            Application.tempAfterVip = true;

            WeChatPrePay pay = (WeChatPrePay) obj;
            // The prepay fields are copied one-to-one into PayReq and sent through the shared
            // WeChat API held in Application.api.
            PayReq req = new PayReq();
            req.appId = pay.getAppId();
            req.partnerId = pay.getMch_id();
            req.prepayId = pay.getPrepayid();
            req.packageValue = pay.getPackageValue();
            req.nonceStr = pay.getNonce_str();
            req.timeStamp = pay.getTimestamp();
            req.sign = pay.getSign();
            Application.api.sendReq(req);
        } else if (api.equals("todoList/alipay")) {
            // The order string is stored in a field for payRunnable. Starting the thread after the
            // write guarantees the new thread sees it.
            orderInfo = (String) obj;

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (api.equals("todoList/getVipUpdateStatus")) {
            VipUpdate vipUpdate = (VipUpdate) obj;
            updateVipUpdateView(vipUpdate);
        } else if (api.equals("todoList/exchangeCoupons")) {
            // A successful exchange sets tempAfterVip and shows a toast, but keeps the screen
            // open.
            Application.tempAfterVip = true;
            ToastHelper.show(this, R.string.exchange_success);
        }
    }

    String orderInfo = "";
    /**
     * Runs on the worker thread because payV2 waits for the payment to finish. The result map is
     * passed back to mHandler so the outcome is handled on the main thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(VipActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LogHelper.i(getClass(), "payRunnable result = " + result.toString());

            Message msg = new Message();
            msg.what = MSG_ALI_PAY;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Kept distinct from the countdown message codes 0 and 1 that share mHandler.
     */
    private static final int MSG_ALI_PAY = 30;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    handlerPer(0, updateDeadTime, vipUpdateCuntDown, vipUpdateView);
                    break;
                }
                case 1:
                    handlerPer(1, vipCuntdownStopTime, countDownBarTime, vipSaleLayout);
                    break;
                case MSG_ALI_PAY: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A successful payment sets both shared flags and closes the screen. Other
                        // statuses, apart from the silent case, only show a toast.
                        ToastHelper.show(VipActivity.this, "支付成功");
                        Application.tempAfterVip = true;
                        Application.tempNeedShowCommentGuide = true;
                        VipActivity.this.finish();
                    } else if (!TextUtils.equals(resultStatus, "6001")) { // "6001" 用户中途取消支付操作，不提示
                        ToastHelper.show(VipActivity.this, "支付失败");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Converts the time left until deadTime into an hh:mm:ss label, truncating with integer
     * division and taking hours modulo 24. For example, 90061000 ms left gives 90061 s, 1501 min
     * and 25 h, so the label reads "01:01:01".
     */
    private void handlerPer(int what, long deadTime, FontTextView countTextView, final View hiddenView) {
        long deadMil = deadTime;
        long curMil = new Date().getTime();
        long deadSecond = (deadMil - curMil) / 1000;
        long deadMinute = deadSecond / 60;
        long deadHour = deadMinute / 60;
        final long sec = deadSecond % 60, min = deadMinute % 60, hour = deadHour % 24;
        String strH = "" + hour, strM = "" + min, strS = "" + sec;
        // Values below 10 get a leading zero, so 5 becomes "05".
        if (hour < 10) {
            strH = "0" + hour;
        } else if (hour == 0) {
            strH = "00";
        }
        if (min < 10) {
            strM = "0" + min;
        } else if (min == 0) {
            strM = "00";
        }
        if (sec < 10) {
            strS = "0" + sec;
        } else if (sec == 0) {
            strS = "00";
        }
        countTextView.setText(strH + ":" + strM + ":" + strS);
        // 倒计时结束（或已过期）时隐藏
        if (deadSecond <= 0) {
            hiddenView.setVisibility(View.GONE);
        } else {
            // The same message code is re-posted one second later. Each chain keeps itself alive
            // until its deadline passes or the message is removed.
            mHandler.sendEmptyMessageDelayed(what, 1000);
        }
    }

    @Override
    public void Failed(String api, int error, String msg) {
        // An error code of -1 shows the message alone. Any other code is appended in parentheses,
        // so message "x" with error 500 shows "x (500)".
        if (error != -1) {
            ToastHelper.show(this, msg + " (" + error + ")");
        } else {
            ToastHelper.show(this, msg);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending countdown tick and any queued pay result. Nulling
            // the field then makes loadVipView and updateVipUpdateView skip scheduling.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (paySelectDialog != null) {
            paySelectDialog = null;
        }

        super.onDestroy();
    }
}
