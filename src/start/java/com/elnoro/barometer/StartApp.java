package com.elnoro.barometer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, its host here, on the tests' device (AppHarness): the stand-in
 * weather/airport server behind the server setting, the location permission granted as a user
 * would, a barometer, and a fix and a pressure reading from -Dlat, -Dlon, -Dalt, -Dpressure; -Dtab
 * names a tab to open. Prints the visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    private static double arg(String name, double fallback) {
        return Double.parseDouble(System.getProperty(name, String.valueOf(fallback)));
    }

    @Test
    public void startAndShowTheScreen() throws Exception {
        start();
        fix(arg("lat", 51.5072), arg("lon", -0.1276), arg("alt", 35));
        String tab = System.getProperty("tab", "barometer");
        int tabId = activity.getResources().getIdentifier("nav_" + tab + "_id", "id", activity.getPackageName());
        if (tabId != 0 && !tab.equals("barometer")) tab(tabId);
        // The barometer reports every second, as a device's does.
        for (int i = 0; i < 20; i++) {
            pressure((float) arg("pressure", 1013.25));
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("---- screen ----\n" + texts + "----------------");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
