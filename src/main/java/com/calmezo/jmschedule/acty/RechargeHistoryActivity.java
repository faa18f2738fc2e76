/*
 * Shows the user's recharge records in a vertical list, loaded once from the server when the
 * screen is created. onCreate builds the RecyclerView and its adapter, then calls
 * getRechargeHistory, whose reply arrives in Success or Failed under its api path.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.adapter.RechargeHistoryAdapter;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetRechargeHistory;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class RechargeHistoryActivity extends Activity implements OnApiListener {

    private RecyclerView recyclerView;
    private RechargeHistoryAdapter rechargeHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);

        setContentView(R.layout.activity_recharge_history);
        Util.setStatusBarWhiteColor(this);
        Util.setNavigationBarColor(this, R.color.grey_0);

        recyclerView = findViewById(R.id.recycler);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter must exist and be attached before the request is sent, because Success hands
        // the result straight to it.
        rechargeHistoryAdapter = new RechargeHistoryAdapter(this, this);
        recyclerView.setAdapter(rechargeHistoryAdapter);

        getRechargeHistory();
    }

    private void getRechargeHistory() {
        HttpRestClient.api(new ApiGetRechargeHistory(), this);
    }


    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object data) {
        if (api.equals("todoList/getRechargeHistory")) {
            // The result goes to the adapter even when it is null or empty, and only then is the
            // empty view made visible; nothing in this class hides it again.
            List rechargeRecordList = (List) data;
            rechargeHistoryAdapter.addList(rechargeRecordList);

            if (rechargeRecordList == null || rechargeRecordList.size() == 0) {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void Failed(String api, int errCode, String errorMessage) {
        // A failure only shows a toast, with the server code appended unless it is -1; the list
        // and the empty view are left as they are.
        if (errCode != -1) {
            ToastHelper.show(RechargeHistoryActivity.this, errorMessage + " (" + errCode + ")");
        } else {
            ToastHelper.show(RechargeHistoryActivity.this, errorMessage);
        }
    }

}
