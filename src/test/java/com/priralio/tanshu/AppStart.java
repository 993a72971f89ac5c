/*
 * Drives the app's real entry point under Robolectric. It resolves the launcher activity from the
 * package manager, starts it, lets pending answers and one second of main-looper time pass, then
 * captures the agreement dialog. Tapping the agree text makes the splash start its next activity;
 * follow launches that activity, and the screen is captured again. show prints the visible texts
 * and renders the activity, with any showing dialog over a dimmed layer, into numbered PNG files.
 */
package com.priralio.tanshu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): starts the launcher activity as a phone's home screen does, with the
 * backend stand-in on loopback, accepts the agreement dialog as a new user would and reaches the
 * main screen. Each screen is printed (activity and visible texts) and saved as target/screens/*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart extends AppTestBase {

    /**
     * Counts captures so file names sort in capture order, as 1-… then 2-….
     */
    private int shot;

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The unchecked cast is why the method suppresses warnings; Class.forName loads the class
        // named by the launch intent's component.
        Class<Activity> launcher = (Class<Activity>) Class.forName(home.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, home).setup().get();
        // settle lets startup requests answer, then advance runs main-looper tasks posted up to
        // one second ahead, before latestDialog reads the most recent dialog.
        settle();
        advance(1000);
        Dialog agreement = latestDialog();
        show(splash, agreement);

        // The tap needs the exact text "同意"; if no shown view has it, the failure lists the
        // visible texts.
        tap(agreement.getWindow().getDecorView(), "同意");
        Activity main = follow(splash);
        settle();
        show(main, null);
    }

    private void show(Activity activity, Dialog dialog) throws IOException {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleTexts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("== " + dialog.getClass().getSimpleName() + ": " + visibleTexts(window));
            // Black at alpha 0x66, about 40 percent, dims the activity as a dialog backdrop would.
            canvas.drawColor(0x66000000);
            // Centers the dialog: for example, a 720 px wide decor and a 600 px wide dialog give
            // an x offset of 60.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // A relative path, resolved against the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
