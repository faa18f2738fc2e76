/*
 * Shows an update notice built from AppConfig: a version line, the release text and a button. The
 * button opens the download URL with an ACTION_VIEW intent and then dismisses the dialog.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.AppConfig;

/**
 * @Description 更新弹窗
 */
public class UpdateDialog extends Dialog {

    Context context;
    AppConfig appConfig;
    FontTextView version;
    FontTextView text;
    Button goBtn;


    public UpdateDialog(Context context, AppConfig appConfig) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.appConfig = appConfig;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        goBtn = findViewById(R.id.go);
        version = findViewById(R.id.version);
        text = findViewById(R.id.text);

        // The string resource, two spaces, then the version name.
        version.setText(context.getString(R.string.found_new_version) + "  " + appConfig.getVersionName());
        text.setText(appConfig.getVersionText());

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception from parsing or starting the intent, such as when no app handles
                // the URL, is only printed. The dialog is still dismissed after the catch.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appConfig.getDownloadUrl()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
    }

}
