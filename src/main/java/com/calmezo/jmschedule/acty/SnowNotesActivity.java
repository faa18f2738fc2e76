/*
 * Shows a vertical list of snow notes fetched from the server. onCreate sets up the RecyclerView
 * with SnowNotesAdapter and sends one ApiGetSnowNotesList request, with the activity as its
 * listener. Success passes matching results to the adapter, and Failed shows a toast.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.adapter.SnowNotesAdapter;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetSnowNotesList;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class SnowNotesActivity extends Activity implements OnApiListener {
    private RecyclerView recyclerView;
    private SnowNotesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_snow_notes);
        Util.setStatusBarWhiteColor(this);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SnowNotesAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is sent once per creation, and the result comes back through Success or
        // Failed.
        HttpRestClient.api(new ApiGetSnowNotesList(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String actionName, Object result) {
        // Only this action name is handled; a result for any other action is ignored. The result
        // is cast to a raw ArrayList before it is given to the adapter.
        if (actionName.equals("todoList/getSnowNotesList")) {
            ArrayList list = (ArrayList) result;
            adapter.addList(list);
        }
    }

    @Override
    public void Failed(String actionName, int errorCode, String errorMsg) {
        // An error code of -1 shows only the message. Any other code is appended in parentheses,
        // for example "Timeout (500)".
        if (errorCode != -1)
            ToastHelper.show(this, errorMsg + " (" + errorCode + ")");
        else
            ToastHelper.show(this, errorMsg);
    }
}
