/*
 * Robolectric tests that drive the work screen with real clicks and touch events and then read the
 * results back. They check colours and widths from the paints recorded by a shadow canvas,
 * highlights from the backgrounds of the menu entries, and saved screenshots from files on shadow
 * external storage. Delayed steps, such as the return to the colour tab after delete or save, are
 * reached by advancing the main looper. The colour dialog is found through `ShadowDialog` and
 * operated by touching its ring view directly.
 */
package com.elnedor.mbddigitalslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkScreenActivityTest {

    /**
     * Each test expects exactly one of these menu entries to have the `colorSelect` background and
     * the rest to be transparent.
     */
    private static final int[] MENU = {R.id.ll_home, R.id.ll_defaultColor, R.id.ll_erase, R.id.ll_delete, R.id.ll_save, R.id.ll_color_picker};
    /**
     * Views the tests expect to be visible on the colour tab and invisible while erasing.
     */
    private static final int[] PALETTE = {R.id.ll_colors, R.id.circleColor, R.id.iv_brush, R.id.iv_brush1};

    private WorkScreenActivity start(int slate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkScreenActivity.class).putExtra("slateValue", slate);
        // `setup` takes the activity through create, start and resume, so its views are laid out
        // and ready for clicks.
        return Robolectric.buildActivity(WorkScreenActivity.class, intent).setup().get();
    }

    private static void click(WorkScreenActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same and the meta state is 0; dispatching to the
        // view directly means x and y are in that view's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws a stroke with a finger on the paint view. */
    private static void stroke(WorkScreenActivity a) {
        View paintView = a.findViewById(R.id.paint_view);
        touch(paintView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paintView, MotionEvent.ACTION_MOVE, 40, 60);
        // Ending with `ACTION_UP` closes the path, so the next `ACTION_DOWN` starts a separate
        // stroke with the paint in effect at that time.
        touch(paintView, MotionEvent.ACTION_UP, 80, 90);
    }

    /** What the paint view draws now, read from the legacy canvas. */
    private static ShadowCanvas drawn(WorkScreenActivity a) {
        // A fresh canvas on each call, so its history holds only the paths drawn in this one pass.
        Canvas canvas = new Canvas();
        a.findViewById(R.id.paint_view).draw(canvas);
        return shadowOf(canvas);
    }

    /** Draws a new stroke and returns its paint. */
    private static Paint nextStroke(WorkScreenActivity a) {
        stroke(a);
        ShadowCanvas canvas = drawn(a);
        // `PaintView` draws its strokes in the order they were added, so the last recorded paint
        // belongs to the stroke just drawn.
        return canvas.getDrawnPathPaint(canvas.getPathPaintHistoryCount() - 1);
    }

    private static void assertStroke(int color, int width, Paint paint) {
        assertEquals(color, paint.getColor());
        // The width is a float compared with zero tolerance, so it must match exactly.
        assertEquals(width, paint.getStrokeWidth(), 0);
    }

    private static int circleColor(WorkScreenActivity a) {
        ImageView circle = a.findViewById(R.id.circleColor);
        // The circle's background is a `GradientDrawable`; the colour shown is the default colour
        // of its colour state list.
        return ((GradientDrawable) circle.getBackground()).getColor().getDefaultColor();
    }

    private static void assertHighlighted(WorkScreenActivity a, int selected) {
        for (int id : MENU) {
            int expected = a.getResources().getColor(id == selected ? R.color.colorSelect : R.color.colorTransparent);
            assertEquals(expected, ((ColorDrawable) a.findViewById(id).getBackground()).getColor());
        }
    }

    private static void assertPalette(WorkScreenActivity a, int visibility) {
        for (int id : PALETTE) {
            assertEquals(visibility, a.findViewById(id).getVisibility());
        }
    }

    private static void assertColorTab(WorkScreenActivity a, int color) {
        // Groups the state the tests expect on the colour tab: its highlight, a visible palette,
        // the circle in the given colour, and new strokes in that colour at width 10.
        assertHighlighted(a, R.id.ll_defaultColor);
        assertPalette(a, View.VISIBLE);
        assertEquals(color, circleColor(a));
        assertStroke(color, 10, nextStroke(a));
    }

    @Test
    public void slateValueChoosesSlateImageAndColour() {
        // Each row holds a slate value, the slate drawable expected for it, and the background
        // colour expected on the paint view.
        int[][] slates = {{3, R.drawable.big_slate3, 0xFF03675D}, {5, R.drawable.big_slate5, 0xFF8E004C}};
        for (int[] slate : slates) {
            WorkScreenActivity a = start(slate[0]);
            ImageView image = a.findViewById(R.id.iv_slate);
            // The shadow records which resource the drawable was loaded from.
            assertEquals(slate[1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(slate[2], ((ColorDrawable) a.findViewById(R.id.paint_view).getBackground()).getColor());
        }
    }

    @Test
    public void homeHighlightsAndFinishes() {
        WorkScreenActivity a = start(1);
        click(a, R.id.ll_home);
        assertHighlighted(a, R.id.ll_home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstStrokeIsRedWidthTenAndEarlierStrokesStay() {
        WorkScreenActivity a = start(1);
        assertEquals(Color.RED, circleColor(a));
        assertStroke(Color.RED, 10, nextStroke(a));
        // Switching the swatch after the first stroke must not recolour that stroke, because each
        // stroke keeps its own `Paint`.
        click(a, R.id.ib_3);
        stroke(a);
        ShadowCanvas canvas = drawn(a);
        assertEquals(2, canvas.getPathPaintHistoryCount());
        assertFalse(canvas.getDrawnPath(0).isEmpty());
        assertEquals(Color.RED, canvas.getDrawnPathPaint(0).getColor());
    }

    @Test
    public void swatchSetsColourOnlyOnColourTab() {
        WorkScreenActivity a = start(1);
        click(a, R.id.ib_3);
        assertEquals(Color.parseColor("#1788FE"), circleColor(a));
        assertStroke(Color.parseColor("#1788FE"), 10, nextStroke(a));

        // In erase mode the test expects a swatch tap to change neither the circle nor the stroke
        // paint, which stays at `#111111`, width 22.
        click(a, R.id.ll_erase);
        click(a, R.id.ib_5);
        assertEquals(Color.parseColor("#1788FE"), circleColor(a));
        assertStroke(Color.parseColor("#111111"), 22, nextStroke(a));
    }

    @Test
    public void brushesSetWidthAndFade() {
        WorkScreenActivity a = start(1);
        click(a, R.id.iv_brush1);
        assertStroke(Color.RED, 18, nextStroke(a));
        // Only checks that tapping the brush attaches an animation to it.
        assertNotNull(a.findViewById(R.id.iv_brush1).getAnimation());
        click(a, R.id.iv_brush);
        assertStroke(Color.RED, 12, nextStroke(a));
    }

    @Test
    public void eraseDrawsWideInSlateColour() {
        WorkScreenActivity a = start(1);
        click(a, R.id.ll_erase);
        assertHighlighted(a, R.id.ll_erase);
        assertPalette(a, View.INVISIBLE);
        assertStroke(Color.parseColor("#111111"), 22, nextStroke(a));
    }

    @Test
    public void colourTabBringsBackSelectedColourAfterErase() {
        WorkScreenActivity a = start(1);
        // The swatch chosen before erasing must come back when the colour tab is reopened.
        click(a, R.id.ib_7);
        click(a, R.id.ll_erase);
        click(a, R.id.ll_defaultColor);
        assertColorTab(a, Color.parseColor("#FFDD00"));
    }

    @Test
    public void deleteWipesDrawingThenReturnsToColourTab() {
        WorkScreenActivity a = start(1);
        click(a, R.id.ib_3);
        stroke(a);
        click(a, R.id.ll_delete);
        assertHighlighted(a, R.id.ll_delete);
        // Delete removes every stroke at once and hides the circle until the colour tab returns.
        assertEquals(0, drawn(a).getPathPaintHistoryCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.circleColor).getVisibility());

        // The return to the colour tab is expected to run within one second of main-looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertColorTab(a, Color.parseColor("#1788FE"));
    }

    /** Chooses in the open dialog: on its ring at (x, y), or with Default when x is negative, then confirms. */
    private static void pick(WorkScreenActivity a, float x, float y) {
        click(a, R.id.ll_color_picker);
        assertHighlighted(a, R.id.ll_color_picker);
        // On the picker tab the test expects this swatch to open the colour dialog; idling the
        // looper lets it show.
        click(a, R.id.ib_12);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // `android.R.id.content` holds the layout passed to `setContentView`: the ring is its
        // first child and the Default button its second.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        View ring = layout.getChildAt(0);
        // The ring is already measured and laid out, so r is half of its fixed 240 dp side.
        float r = ring.getWidth() / 2f;
        if (x < 0) {
            layout.getChildAt(1).performClick();
        } else {
            // A lone `ACTION_DOWN` is enough, because the ring's down case falls through to the
            // move case and chooses the hue.
            touch(ring, MotionEvent.ACTION_DOWN, x * r, y * r);
        }
        // A separate press and release at the centre confirm the choice, which must close the
        // dialog.
        touch(ring, MotionEvent.ACTION_DOWN, r, r);
        touch(ring, MotionEvent.ACTION_UP, r, r);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void colourPickerChoiceBecomesSelectedColour() {
        WorkScreenActivity a = start(1);
        click(a, R.id.ib_3);
        // The ring's left side is cyan; Default is red.
        pick(a, 2 / 6f, 1);
        assertColorTab(a, Color.CYAN);
        // A negative x means Default is clicked instead, so y is not used.
        pick(a, -1, 0);
        assertColorTab(a, Color.RED);
    }

    private static File screenshot(WorkScreenActivity a) {
        // The expected name is built from the activity's `sinceMidnight` value as read after the
        // save.
        return new File(Environment.getExternalStorageDirectory(), "DigitalSlate/" + a.sinceMidnight + "screenshot.png");
    }

    private static void assertPng(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // A PNG file starts with the byte 0x89 followed by "PNG"; ISO-8859-1 maps each byte to
            // exactly one char, so the four bytes compare as this string.
            assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        }
    }

    @Test
    public void saveWithPermissionWritesScreenshot() throws IOException, InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorkScreenActivity a = start(1);
        stroke(a);
        click(a, R.id.ll_save);
        assertHighlighted(a, R.id.ll_save);
        File first = screenshot(a);
        assertPng(first);
        assertEquals("Screenshot Saved", ShadowToast.getTextOfLatestToast());
        stroke(a);
        // After a short pause the second save must add a new file rather than overwrite the first,
        // so the folder then holds two entries.
        Thread.sleep(5);
        click(a, R.id.ll_save);
        assertPng(first);
        assertEquals(2, first.getParentFile().list().length);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertColorTab(a, Color.RED);
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnlyWhenGranted() throws IOException {
        WorkScreenActivity a = start(1);
        File folder = new File(Environment.getExternalStorageDirectory(), "DigitalSlate");
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        click(a, R.id.ll_save);
        // Without the permission, Save must only request `WRITE_EXTERNAL_STORAGE` and create
        // nothing yet.
        assertEquals(permissions[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(folder.exists());

        // Neither a denied result nor an empty result, as Android delivers for an interrupted
        // request, may create the folder.
        a.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        a.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(folder.exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertColorTab(a, Color.RED);

        // Only a granted result for the same request code writes the screenshot.
        a.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertPng(screenshot(a));
    }

    @Test
    public void failedWriteIsLoggedWithoutCrash() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorkScreenActivity a = start(1);
        // A file where the folder should be makes the write fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DigitalSlate").createNewFile());
        click(a, R.id.ll_save);
        assertFalse(screenshot(a).exists());
        // `ShadowLog` keeps the calls made to `Log`, grouped by tag.
        assertNotEquals(0, ShadowLog.getLogsForTag("Utils").size());
    }
}
