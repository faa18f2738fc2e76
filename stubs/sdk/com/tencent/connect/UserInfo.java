// Stand-in for the QQ Open SDK's profile request (com.tencent.connect.UserInfo), which no registry
// serves. It answers the local identity's profile: a nickname made from the openid, no sex and no
// avatar.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers on the main thread: onComplete with nickname, sex and figureurl_qq_2 while the
     * session is valid, otherwise onError.
     */
    public void getUserInfo(final IUiListener listener) {
        final boolean valid = token.isSessionValid() && token.getOpenId() != null && !token.getOpenId().isEmpty();
        final JSONObject response = new JSONObject();
        if (valid) {
            try {
                String openId = token.getOpenId();
                response.put("nickname", "QQ_" + openId.substring(0, Math.min(6, openId.length())));
                response.put("sex", "");
                response.put("figureurl_qq_2", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) listener.onComplete(response);
                else listener.onError(new UiError(-1, "session invalid", "no valid QQ session"));
            }
        });
    }
}
