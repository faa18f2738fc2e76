package com.calmezo.jmschedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiBase;
import com.calmezo.jmschedule.net.api.ApiSignUpAccount;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import backend.BackendServer;

/**
 * The backend stand-in for screen tests: started once in-process on a free port, the app's base
 * URL pointed at it; and waiting for its answers, which reach the main looper from another thread.
 */
public class TestBackend {

    private static BackendServer server;

    /** Starts the server if needed and points this test's app at it. */
    public static BackendServer start() {
        if (server == null) {
            try {
                server = new BackendServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        SharedPre.instance().setString("server_base_url", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** Runs the call on another thread and waits for it: Room refuses the main thread, where a test runs. */
    public static <T> T off(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the activity the given one started last, or null; takes it off the list. */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Sends the request and returns its answer's data; fails the test on a failed answer. */
    public static Object call(ApiBase api) {
        final Object[] answer = new Object[1];
        HttpRestClient.api(api, new OnApiListener() {
            @Override
            public void Success(String name, Object data) {
                answer[0] = data == null ? "" : data;
            }

            @Override
            public void Failed(String name, int errorCode, String errorMsg) {
                throw new AssertionError(name + " " + errorCode + " " + errorMsg);
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Logs in (or signs up) through the server and saves the user as LoginActivity does. */
    public static User logIn(ApiBase api) {
        User user = (User) call(api);
        SharedPre.instance().setString("token", user.getToken());
        SharedPre.instance().setString("userAccount", user.getUserAccount());
        SharedPre.instance().setString("userName", user.getUserName());
        return user;
    }

    public static User signUp(String account) {
        return logIn(new ApiSignUpAccount(Application.sContext, account, "pw"));
    }
}
