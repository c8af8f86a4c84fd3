/*
 * Runs as a JUnit test so that Robolectric's runner, native graphics and a fixed 540 by 900 dp
 * screen are in place. It builds MainActivity, optionally clicks a menu row, and lets the looper
 * run for a while. It then prints every visible text depth-first and draws the decor view into a
 * PNG.
 */
package com.welvovik.meteobelgique;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (README): runs MainActivity in Robolectric against the weather service
 * stand-in, opens menu page -Dpage (0 by default), prints the texts on the screen and writes
 * target/screenshot.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h900dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Service.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int page = Integer.getInteger("page", 0);
        if (page != 0) {
            ListView menu = (ListView) activity.findViewById(android.R.id.list);
            // The page number is used both as the child index and as the position, so -Dpage=3
            // clicks the fourth row that is currently laid out.
            menu.performItemClick(menu.getChildAt(page), page, page);
        }
        // Keeps pumping the main looper for 4000 ms unless -Dwait says otherwise, so results from
        // the network reach the screen before the dump.
        Service.runFor(Long.getLong("wait", 4000));
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getSupportActionBar().getTitle());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so it matches the qualifiers above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
