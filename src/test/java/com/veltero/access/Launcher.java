/*
 * Walks the app's screens in a Robolectric test. It starts from the package's launch intent,
 * builds each activity through setup, and idles the main looper so queued work finishes. It then
 * draws the window to a PNG and follows the activity that this screen started. The walk ends at
 * the first screen that starts none.
 */
package com.veltero.access;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: Robolectric creates the real Application, then the
 * launcher activity of the manifest and each screen that it leads to. Each screen is drawn to
 * target/screens/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity returns null when the screen started nothing, and that null ends
        // the loop.
        while (intent != null) {
            // The class is read from the intent's component, so each intent followed must name an
            // explicit component.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling before drawing lets posted layout and loading work reach the screen that gets
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Showing: " + screen.getSimpleName() + " (" + draw(activity) + ")");
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static String draw(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs at 1080 by 1920 give every PNG the same size, whatever display the test
        // runs with.
        int width = 1080, height = 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // mkdirs creates target/screens for the first screen; on later screens it finds the
        // directory already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
