// Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TCAgent), which no registry
// serves. It sends nothing anywhere; it only writes the events to the debug log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
        Log.d(TAG, "onRegister " + accountId + " " + type);
    }
}
