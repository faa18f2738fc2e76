/*
 * Starts the app at SplashActivity under Robolectric, with TestBackend's in-process server running
 * and the app's base URL aimed at it. Each intent the current screen started is turned back into
 * an activity class and built with that same intent, so its extras reach the next screen. Once a
 * screen starts nothing, its visible texts are gathered and at least one is required, then its
 * decor view is drawn into a bitmap and written as a PNG.
 */
package com.calmezo.jmschedule;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmezo.jmschedule.acty.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the app (README "Start the app"): with the backend stand-in up, SplashActivity starts
 * and each activity it leads to is started in turn; the last screen's visible texts are printed
 * and its screenshot saved as launch.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        // setup() runs the activity through create, start, resume and making it visible, so any
        // activity it starts during those steps is already recorded.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent;
        // getNextStartedActivity takes intents off the list one at a time, and screen is replaced
        // inside the loop, so only the first activity each screen started is followed.
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            System.out.println("Started " + intent.getComponent().getClassName());
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, intent).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + texts);
        assertFalse(texts.isEmpty());

        // The size comes from the layout done in setup; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(buildDir(), "launch.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + shot);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // A view's text wins over its hint; an empty field with the hint "Phone" is listed as
        // "[Phone]", so placeholders can be told apart from typed text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The build directory, where the test config puts the resource apk. */
    private static File buildDir() throws Exception {
        // If the properties resource is absent, getResourceAsStream returns null and load fails
        // before any path is read.
        Properties config = new Properties();
        try (InputStream in = LaunchTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }
}
