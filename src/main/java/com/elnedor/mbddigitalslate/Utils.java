package com.elnedor.mbddigitalslate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot helpers for the Save button of the work screen.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Draws the activity's window, with all its views and strokes, into a new bitmap.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap to the path as a PNG. A failed write is only logged.
     */
    public static void savePic(Bitmap b, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + path, e);
        }
    }
}
