package com.oblenix.door_push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.StandIns;

/**
 * Not a test: the README's start command. Starts the stand-ins of stubs/, then the app in
 * Robolectric from its manifest (the Application, then the launcher activity), and prints what
 * the first screen shows; target/first-screen.png is a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        try {
            StandIns.start();
        } catch (java.net.BindException e) {
            System.out.println("stand-ins: already running");
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the manifest's MAIN/LAUNCHER activity, so the first
        // screen is never named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launch).setup().get();
        // Idling lets posted work, such as a dialog shown after setup, run before anything is
        // printed.
        ShadowLooper.idleMainLooper();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen: " + first.getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = activity.getWindow().getDecorView();
        // A showing dialog sits over the activity, so it is printed too and becomes what is
        // pictured.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
            top = dialog.getWindow().getDecorView();
        }
        // The bitmap takes the laid-out size of the view and is filled white first, so areas left
        // unpainted come out white instead of transparent.
        Bitmap picture = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        top.draw(new Canvas(picture));
        // The path is relative to the working directory, so target/ must exist there.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/first-screen.png");
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with text are printed, depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
