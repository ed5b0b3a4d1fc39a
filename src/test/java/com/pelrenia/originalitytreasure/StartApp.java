/*
 * Runs as a JUnit test only so it can reuse the server set-up of the base class. It starts the
 * launcher, can log in, and then reports the resulting screen twice: as text on standard output
 * and as a rendered picture. The native graphics mode makes drawing the view tree produce real
 * pixels for the PNG.
 */
package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the backend replacement, then the launcher activity under
 * Robolectric with the base URL setting pointing at the server. It prints what the screen shows
 * and writes it to target/start.png. With -Dlogin=user:password it logs in through the form and
 * shows the home screen instead. Not a test: surefire runs it only when named with -Dtest.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + server.baseUrl());
        Activity shown = launch();
        String login = System.getProperty("login");
        // The value is split at its first colon, so the password may itself contain colons. A
        // value with no colon is ignored, and the login screen is reported.
        if (login != null && login.contains(":")) {
            Intent home = login((LoginAct) shown, login.substring(0, login.indexOf(':')),
                    login.substring(login.indexOf(':') + 1));
            // When the login fails, the launcher stays the screen that is reported.
            if (home != null) {
                shown = Robolectric.buildActivity(MainAct.class, home).setup().visible().get();
                settle(500);
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(root);
        // A view that was never laid out has size 0, and createBitmap rejects a zero size, hence
        // the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    /** The texts on screen, in layout order: labels, typed text or hints. */
    private static void print(View view) {
        // Hidden views are skipped together with their whole subtrees.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty text falls back to the hint in brackets, but only for edit fields; other empty
            // texts print nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText()
                    : view instanceof EditText && tv.getHint() != null ? "[" + tv.getHint() + "]" : null;
            if (text != null) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
