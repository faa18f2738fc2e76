/*
 * Static helpers shared by the app's screens: colour and dip-to-pixel conversion for custom views,
 * layout-param edits, a shake for bad input, soft keyboard and keep-screen-on switches, stock
 * AlertDialog builders that report taps through callbacks, a lookup into the category list cached
 * under "category_list", and saving a bitmap to the system album. The methods hold no state of
 * their own. Each call works only on the context, view or stored preference it is given.
 */
package com.calmezo.jmschedule.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.widget.timepicker.LinearTimePickerDialog;

import java.util.List;

public class ViewUtil {

    /**
     * Receives the dialog's text as typed, untrimmed and possibly empty, when the positive button
     * is tapped.
     */
    public interface OnEditDialogListener {
        void onEdit(String value);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // 当前主题的颜色属性
    public static int getAttrColor(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, value, true);
        // resolveAttribute with resolveRefs true follows references. A nonzero resourceId means
        // the attribute names a colour resource, which ContextCompat resolves. A literal colour
        // sits in value.data instead. An attribute the theme does not define leaves both fields at
        // 0, so the result is 0, which is fully transparent.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dip at density 2.75 is 16.5,
        // and adding 0.5 gives 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void reSizeRelativeLayout(View view, int width, int height) {
        // The cast needs the view's parent to be a RelativeLayout, or it throws
        // ClassCastException. Calling setLayoutParams is what makes the new size take effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void reSizeLinearLayout(View view, int width, int height) {
        // Same as the RelativeLayout version, but the parent must be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void reBotMarginRelativeLayout(View view, int bottomMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = bottomMargin;
        view.setLayoutParams(params);
    }

    // 输入有误时左右抖动
    public static void shakeView(Context context, View view) {
        // The animation moves from 0 to 6dp horizontally. CycleInterpolator(4) turns that into
        // four swings between -6dp and +6dp over 500 ms, about 125 ms each, ending back where it
        // started.
        TranslateAnimation animation = new TranslateAnimation(0, dip2px(context, 6), 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }

    public static void openSoftKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than only showing it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies a window token, so any view attached to the same window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 专注时保持屏幕常亮
    public static void keepScreenLight(Activity activity) {
        // The flag stays on the window until closeScreenLight clears it, so each call needs a
        // matching clear when focusing ends.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void closeScreenLight(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void showConfirmDialog(Context context, String message, String positiveText,
                                         DialogInterface.OnClickListener onPositive) {
        // The negative button is labelled with the app's cancel string.
        showConfirmDialog(context, message, positiveText, context.getString(R.string.cancel), onPositive);
    }

    public static void showConfirmDialog(Context context, String message, String positiveText, String negativeText,
                                         DialogInterface.OnClickListener onPositive) {
        // A null negative listener makes that button just close the dialog. onPositive runs after
        // a positive tap.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, null)
                .show();
    }

    public static void showEditDialog(Context context, String title, String text, String positiveText,
                                      final OnEditDialogListener listener) {
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called without a null check, so it must be given.
                        listener.onEdit(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // which 为选中项的序号
    public static void showMenuDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        // Tapping an item closes the dialog and passes that item's index in items as which.
        new AlertDialog.Builder(context)
                .setItems(items, listener)
                .show();
    }

    public static void showLinearTimePickerDialog(Context context, LinearTimePickerDialog.ButtonCallback callback) {
        new LinearTimePickerDialog(context, callback).show();
    }

    /** The category with this id from the list ApiGetCategoryList stores, or null. */
    public static CategoryList getCategoryList(int categoryId) {
        // The cached JSON is read and parsed on each call. A missing or empty value returns null
        // before any parsing.
        String json = SharedPre.instance().getString("category_list");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<CategoryList> list = JSON.parseArray(json, CategoryList.class);
        // This is a linear scan. With duplicate ids, the first in stored order wins, and no match
        // gives null.
        for (CategoryList category : list) {
            if (category.getCategoryId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    /** Saves into the system album, returns its content Uri (null when it failed). */
    public static Uri savePictureToAlbum(Context context, Bitmap bitmap, String name) {
        // insertImage returns the new entry's content URI as a string, or null when the insert
        // fails. The description is left null.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        return uri == null ? null : Uri.parse(uri);
    }
}
