/*
 * Offers eight sounds, items 0 to 7. A click sends the listener a position, a raw sound resource,
 * an icon, a color and a title, then dismisses the dialog. Items 1, 2, 3, 4 and 7 depend on the
 * "isDoublemint" boolean in SharedPre. When it is true their vip badges are hidden and they select
 * like the others. When it is false, a click opens VipActivity with rechargeFrom 13 instead of
 * selecting. Items 0, 5 and 6 always select. show() then stretches the window to the full screen
 * width.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.VipActivity;

/**
 * @Description 白噪音选择弹窗
 */
public class WhiteNoiseDialog extends Dialog {

    private Context context;
    private OnWhiteNoiseListener onWhiteNoiseListener;
    /**
     * Read once in onCreate. The click handlers use this copy, so a change in SharedPre while the
     * dialog is open has no effect until it is created again.
     */
    private boolean isDtnim;


    public WhiteNoiseDialog(Context context, OnWhiteNoiseListener onWhiteNoiseListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onWhiteNoiseListener = onWhiteNoiseListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_white_noise);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        isDtnim = SharedPre.instance().getBoolean("isDoublemint");
        // The five badges hidden here belong to exactly the five items whose clicks check isDtnim.
        if (isDtnim) {
            findViewById(R.id.item_1_vip).setVisibility(View.GONE);
            findViewById(R.id.item_2_vip).setVisibility(View.GONE);
            findViewById(R.id.item_3_vip).setVisibility(View.GONE);
            findViewById(R.id.item_4_vip).setVisibility(View.GONE);
            findViewById(R.id.item_7_vip).setVisibility(View.GONE);
        }

        findViewById(R.id.item_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 passes the same sound, icon and color as item 1 but the white_noise
                // title, and it is never gated.
                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(0, R.raw.coffee_shop, R.drawable.ic_cafe_black_24dp, R.color.orange_7, context.getString(R.string.white_noise));
                dismiss();
            }
        });

        findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is false, the user is sent to VipActivity and the listener is not
                // called.
                if (!isDtnim) {
                    Intent intent = new Intent(context, VipActivity.class);
                    // Every gated item passes this same extra value.
                    intent.putExtra("rechargeFrom", 13);
                    context.startActivity(intent);
                    dismiss();
                    return;
                }

                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(1, R.raw.coffee_shop, R.drawable.ic_cafe_black_24dp, R.color.orange_7, context.getString(R.string.coffee_shop));
                dismiss();
            }
        });

        findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDtnim) {
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("rechargeFrom", 13);
                    context.startActivity(intent);
                    dismiss();
                    return;
                }

                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(2, R.raw.ocean, R.mipmap.icon_ocean, R.color.classics_blue_4, context.getString(R.string.ocean));
                dismiss();
            }
        });

        findViewById(R.id.item_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDtnim) {
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("rechargeFrom", 13);
                    context.startActivity(intent);
                    dismiss();
                    return;
                }

                // Reuses the ocean icon from item 2, with its own sound, color and title.
                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(3, R.raw.brook, R.mipmap.icon_ocean, R.color.marrs_green_5, context.getString(R.string.brook));
                dismiss();
            }
        });

        findViewById(R.id.item_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDtnim) {
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("rechargeFrom", 13);
                    context.startActivity(intent);
                    dismiss();
                    return;
                }

                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(4, R.raw.rain_to_glass, R.mipmap.icon_small_rain, R.color.purple, context.getString(R.string.rainwater_to_window));
                dismiss();
            }
        });

        findViewById(R.id.item_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 5 is not gated, so it selects whatever the flag holds.
                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(5, R.raw.rain, R.mipmap.icon_big_rain, R.color.green, context.getString(R.string.spring_rain));
                dismiss();
            }
        });

        findViewById(R.id.item_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(6, R.raw.forest, R.mipmap.icon_forest, R.color.marrs_green_6, context.getString(R.string.forest));
                dismiss();
            }
        });

        findViewById(R.id.item_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDtnim) {
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("rechargeFrom", 13);
                    context.startActivity(intent);
                    dismiss();
                    return;
                }

                if (onWhiteNoiseListener != null) onWhiteNoiseListener.onSelect(7, R.raw.fire, R.mipmap.icon_fire, R.color.red_6, context.getString(R.string.stove));
                dismiss();
            }
        });

    }


    @Override
    public void show() {
        // Runs after super.show(), so onCreate has set the content. The window then spans the full
        // width and wraps its height, and the decor padding is zeroed so the content reaches the
        // screen edges.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }



    /**
     * soundRes, imgRes and colorRes are resource ids; position is the item number 0 to 7.
     */
    public interface OnWhiteNoiseListener {
        void onSelect(int position, int soundRes, int imgRes, int colorRes, String title);
    }
}
