/*
 * Dialog listing the categories cached under "category_list" as tappable rows, with the current
 * one shown in the theme's color_5. It fills the list from the cache right away, then asks the
 * server with ApiGetCategoryList and rebuilds from the cache when that succeeds; a failed request
 * keeps the cached rows. Taps on a row, "no category" or "add" close the dialog before calling the
 * listener. Closing that way does not fire the cancel listener, so onCancel comes only from the
 * cancel button, back or a touch outside.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetCategoryList;
import com.calmezo.jmschedule.util.ViewUtil;

import java.util.List;

/**
 * 选择清单：列出保存的清单（"category_list"），打开时再向服务器取一次。选中 onSelect，"无清单"
 * onNotSelect，"新建清单" onGoAdd；取消、返回、点外面 onCancel。
 */
public class CategorySelectDialog extends Dialog {

    private Context context;
    /**
     * Id of the row to highlight; an id that is not in the list highlights no row.
     */
    private int selectCategoryId;
    /**
     * Called without null checks, so it must not be null.
     */
    private onCategorySelectListener listener;
    private ViewGroup listLayout;

    public interface onCategorySelectListener {
        void onCancel();

        void onSelect(CategoryList categoryList);

        void onNotSelect();

        void onGoAdd();
    }

    public CategorySelectDialog(Context context, int selectCategoryId, onCategorySelectListener listener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.selectCategoryId = selectCategoryId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_select);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });

        listLayout = findViewById(R.id.category_list);
        // Filling from the cache first lets rows show without waiting for the network.
        loadList();
        HttpRestClient.api(new ApiGetCategoryList(), new OnApiListener() {
            @Override
            public void Success(String actionName, Object result) {
                // Rebuilds from the stored list, which ApiGetCategoryList refreshes.
                loadList();
            }

            @Override
            public void Failed(String actionName, int errorCode, String errorMsg) {
            }
        });

        findViewById(R.id.category_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNotSelect();
            }
        });
        findViewById(R.id.category_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onGoAdd();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss() so the cancel listener runs and onCancel
                // reaches the caller.
                cancel();
            }
        });
    }

    private void loadList() {
        // Clears old rows so the second load, after the fetch, does not duplicate them. An empty
        // cache leaves the list empty.
        listLayout.removeAllViews();
        String json = SharedPre.instance().getString("category_list");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<CategoryList> list = JSON.parseArray(json, CategoryList.class);
        for (final CategoryList category : list) {
            // Inflated with the list as parent but not attached, so its layout params apply;
            // addView attaches it below.
            FontTextView row = (FontTextView) LayoutInflater.from(context).inflate(R.layout.cell_category, listLayout, false);
            row.setText(category.getCategoryName());
            if (category.getCategoryId() == selectCategoryId) {
                row.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own category through the final loop
                    // variable.
                    dismiss();
                    listener.onSelect(category);
                }
            });
            listLayout.addView(row);
        }
    }
}
