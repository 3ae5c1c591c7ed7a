/*
 * Drives one app start in Robolectric and prints what ends up on screen. start walks a chain of
 * activities, building each from the intent the previous one started. Each screen gets settle's
 * two seconds, clicks on the requested ids, and another settle after each click. The chain ends
 * when no in-app activity is started or after ten screens. The latest dialog, if still showing, is
 * reported instead of the activity window, and native graphics mode lets the final draw produce
 * real pixels for the PNG.
 */
package com.weltetia.mpaas.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, in Robolectric: the manifest's Application, then the launcher
 * Activity (or -Dactivity=<class>), two seconds, a click on each view named in -Dclick=<id,id..>
 * where it shows, the services and each Activity that the screen starts, then the visible texts of
 * the last screen and a PNG of it (-Dpng, default target/screen.png). The local stand-in server
 * runs during the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the local server once for the class, before the first activity is built.
        LocalServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // Without the activity property the manifest's launch intent is used, and if that is null
        // the loop never runs.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        String[] clicks = System.getProperty("click", "").split(",");
        Activity activity = null;
        // The cap of ten screens stops a chain in which every screen starts another activity.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(app);
            for (String click : clicks) {
                // An empty property splits into one empty string, so it and any name with no id
                // resource map to 0 and are skipped. getIdentifier also returns 0 when the name is
                // not found.
                int id = click.isEmpty() ? 0 : app.getResources().getIdentifier(click, "id", app.getPackageName());
                View view = id == 0 ? null : findShown(activity, id);
                if (view != null) {
                    view.performClick();
                    settle(app);
                }
            }
            // Only the next started activity is followed. An intent without a component cannot be
            // turned into a class, so it is printed and ends the chain.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                intent = null;
            }
        }
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
        }
        System.out.println("screen: " + activity.getClass().getName() + (screen == activity.getWindow().getDecorView() ? "" : " (dialog)"));
        printTexts(screen);
        // Each side is at least 1 because createBitmap rejects zero sizes, as with a view that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    /** Two seconds of main-thread and real time; the services that the app starts are run. */
    @SuppressWarnings("unchecked")
    private static void settle(Application app) throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Each round drains every service started so far: it creates the service and delivers
            // one start command with flags 0 and start id 1.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
        }
    }

    private static View findShown(Activity activity, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A match in a showing dialog wins over the activity and is returned without an isShown
        // check. A match in the activity is returned only if it is shown.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        View view = activity.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree. Non-empty TextView texts print with a two-space
        // indent in depth-first order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
