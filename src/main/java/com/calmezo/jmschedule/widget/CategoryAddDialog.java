/*
 * Dialog for creating a category. On confirm it trims the typed name, rejects an empty one with a
 * toast, and sends it with ApiAddCategory through HttpRestClient. Success closes the dialog and
 * then notifies the listener. Failure shows the server's message in a toast and leaves the dialog
 * open with the name still in it.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiAddCategory;
import com.calmezo.jmschedule.util.ToastHelper;

/**
 * 新建清单：名称交给服务器（addCategory），成功后关闭并 onAddSuccess，失败提示服务器的消息。
 */
public class CategoryAddDialog extends Dialog {

    /**
     * Kept for the toasts, which run inside anonymous listeners.
     */
    private Context context;
    private OnCategoryAddListener onCategoryAddListener;

    public interface OnCategoryAddListener {
        void onAddSuccess();
    }

    public CategoryAddDialog(Context context, OnCategoryAddListener onCategoryAddListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onCategoryAddListener = onCategoryAddListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_add);
        getWindow().setGravity(Gravity.CENTER);
        // The window is full width, with its height wrapped to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        final FontEdit nameInput = findViewById(R.id.category_name_input);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a name made only of spaces counts as empty.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.show(context, R.string.tip_cannot_empty);
                    return;
                }
                HttpRestClient.api(new ApiAddCategory(name), new OnApiListener() {
                    @Override
                    public void Success(String actionName, Object result) {
                        dismiss();
                        // The listener is optional; with a null one the dialog still closes on
                        // success.
                        if (onCategoryAddListener != null) {
                            onCategoryAddListener.onAddSuccess();
                        }
                    }

                    @Override
                    public void Failed(String actionName, int errorCode, String errorMsg) {
                        // Nothing is closed here, so the user can edit the name and tap confirm
                        // again.
                        ToastHelper.show(context, errorMsg);
                    }
                });
            }
        });
    }
}
