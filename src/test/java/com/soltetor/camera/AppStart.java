/*
 * Boots the app as a user would first see it, for a look by eye rather than an assertion. With the
 * server and simulated camera running, it resolves the launcher activity from the package manager
 * and builds it through full setup. It then prints the class and every visible non-empty text, and
 * draws the window to target/start.png. Native graphics mode lets the draw produce real pixels,
 * and the qualifiers fix a 360 by 640 dp screen.
 */
package com.soltetor.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): with the stand-in server and the simulated camera up, Robolectric creates the
 * application and the manifest's launcher activity; prints the activity that shows with its
 * visible texts and writes target/start.png. Not part of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the launcher so the app's first requests reach the seeded server; the
        // finally below stops it even when a step throws.
        AppHost host = AppHost.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class comes from the launch intent's component, so whichever activity the
            // manifest marks as launcher is the one built.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs work the activity posted to the main looper during setup, so texts filled in
            // after resume show up below.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            visibleTexts(root, texts);
            System.out.println("Showing: " + activity.getClass().getName());
            for (String text : texts) {
                System.out.println("  " + text);
            }

            // The bitmap takes the decor view's laid-out size, so the PNG covers the whole window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }

    /**
     * Collects texts depth first in view order. A hidden view prunes its whole subtree, because
     * isShown is false for it and for all its children, and empty TextViews add nothing.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
