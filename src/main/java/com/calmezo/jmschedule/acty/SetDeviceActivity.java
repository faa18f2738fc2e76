package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.adapter.DeviceAdapter;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetDeviceList;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class SetDeviceActivity extends Activity implements OnApiListener {

    private DeviceAdapter deviceAdapter;
    private RecyclerView recyclerView;
    private View vipGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_device);
        Util.setStatusBarWhiteColor(this);

        recyclerView = findViewById(R.id.recycler);
        vipGuide = findViewById(R.id.vip_guide);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter also gets this activity as its listener, so API results for calls made with
        // it arrive in the same Success and Failed callbacks.
        deviceAdapter = new DeviceAdapter(this, this);
        recyclerView.setAdapter(deviceAdapter);

        vipGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetDeviceActivity.this, VipActivity.class);
                // The rechargeFrom extra is set to 6 for this launch.
                intent.putExtra("rechargeFrom", 6);
                startActivity(intent);
            }
        });

        getDeviceList();
    }

    private void getDeviceList() {
        HttpRestClient.api(new ApiGetDeviceList(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        // This check runs in onResume rather than onCreate, so the guide's visibility is refreshed
        // when the user returns from VipActivity.
        if (SharedPre.instance().getBoolean("isDoublemint"))
            vipGuide.setVisibility(View.GONE);
        else
            vipGuide.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String method, Object responseBody) {
        if (method.equals("todoList/getDeviceList")) {
            // The response body is cast to a raw List and passed to the adapter as is.
            List deviceInfos = (List) responseBody;
            deviceAdapter.addList(deviceInfos);
        } else if (method.equals("todoList/logoutDevice")){
            getDeviceList();
        }
    }

    @Override
    public void Failed(String method, int errorCode, String errorMsg) {
        // Any error code other than -1 is appended in parentheses. For example, a message
        // "Expired" with code 401 shows "Expired (401)", while code -1 shows only "Expired".
        if (errorCode != -1)
            ToastHelper.show(this, errorMsg + " (" + errorCode + ")");
        else
            ToastHelper.show(this, errorMsg);
    }
}
