/*
 * Runs the slate drawing screen. It picks a slate image and background color from the intent's
 * slateValue, sets up the PaintView and sends every button click through onClick. Menu clicks go
 * through changeMenuBg, which highlights the pressed button and sets the colorTab flag that lets
 * the twelve color swatches act. The pen color is kept in SelectedColor as a hex string, and
 * setCircleColor pushes it to the circle preview and the PaintView. Delete, save and a denied
 * storage permission all return to the color tab one second later through startWithColor.
 */
package com.elnedor.mbddigitalslate;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Calendar;

/**
 * The activity is its own click listener for every button and the ColorPicker's color listener, so
 * both paths update the same SelectedColor field.
 */
public class WorkScreenActivity extends AppCompatActivity implements View.OnClickListener, ColorPicker.OnColorChangedListener {

    ImageView mSlate, circleColor;
    PaintView paintView;
    ImageButton mHome, mDefaultColor, mErase, mDelete, mSave, mColorPicker;
    /**
     * Slate number taken from the intent. getSlate maps the values 1 to 6 onto a slate image and
     * an eraseColor.
     */
    int slateValue;
    RelativeLayout rlSlate;
    LinearLayout llColor;
    /**
     * Swatch taps only take effect while this is true. The "color" branch of changeMenuBg sets it
     * to true, and the erase, color picker, delete and save branches set it to false.
     */
    boolean colorTab = true;
    ImageButton whiteSwatch, orangeSwatch, darkOrangeSwatch, blackSwatch;
    ImageButton redSwatch, blueSwatch, mintSwatch;
    ImageButton purpleSwatch, pinkSwatch, yellowSwatch;
    ImageButton magentaSwatch, cyanSwatch;
    /**
     * SelectedColor is the pen color as a "#RRGGBB" string and starts red, matching the circle
     * painted red in onCreate. eraseColor is the slate's background color and is set by getSlate.
     */
    String SelectedColor = "#ff0000", eraseColor;
    ImageView mBrush, mBrush1;
    /**
     * Holds whichever slide animation startAnimation loaded last, replaced on every call.
     */
    Animation animLeft;
    private static final String TAG = "WorkScreenActivity.this";
    /**
     * This is set at each save, so every save from one visit to this screen gets its own file name.
     */
    long sinceMidnight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_screen);

        // A missing extra gives 0, which matches no branch in getSlate.
        slateValue = getIntent().getIntExtra("slateValue", 0);
        mSlate = findViewById(R.id.iv_slate);
        paintView = findViewById(R.id.paint_view);
        whiteSwatch = findViewById(R.id.ib_1);
        redSwatch = findViewById(R.id.ib_2);
        blueSwatch = findViewById(R.id.ib_3);
        mintSwatch = findViewById(R.id.ib_4);
        purpleSwatch = findViewById(R.id.ib_5);
        pinkSwatch = findViewById(R.id.ib_6);
        yellowSwatch = findViewById(R.id.ib_7);
        magentaSwatch = findViewById(R.id.ib_8);
        cyanSwatch = findViewById(R.id.ib_9);
        orangeSwatch = findViewById(R.id.ib_10);
        darkOrangeSwatch = findViewById(R.id.ib_11);
        blackSwatch = findViewById(R.id.ib_12);

        rlSlate = findViewById(R.id.rl_slate);
        llColor = findViewById(R.id.ll_colors);

        mBrush = findViewById(R.id.iv_brush);
        mBrush1 = findViewById(R.id.iv_brush1);
        mHome = findViewById(R.id.ll_home);
        mDefaultColor = findViewById(R.id.ll_defaultColor);
        mErase = findViewById(R.id.ll_erase);
        mDelete = findViewById(R.id.ll_delete);
        mSave = findViewById(R.id.ll_save);
        mColorPicker = findViewById(R.id.ll_color_picker);
        circleColor = findViewById(R.id.circleColor);
        // The circle's background is cast to GradientDrawable so its fill can be recolored later;
        // setCircleColor does the same cast.
        GradientDrawable gradientDrawable = (GradientDrawable) circleColor.getBackground();
        gradientDrawable.setColor(Color.RED);

        // Must run before the next line, because it is what gives eraseColor a value.
        getSlate();

        // The drawing surface takes the slate's background color, so strokes drawn later in
        // eraseColor blend into it.
        paintView.setBackgroundColor(Color.parseColor(eraseColor));

        // getMetrics fills in the display's size and density, and init receives the result before
        // any brush size or color is set.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        paintView.init(displayMetrics);

        whiteSwatch.setOnClickListener(this);
        redSwatch.setOnClickListener(this);
        blueSwatch.setOnClickListener(this);
        mintSwatch.setOnClickListener(this);
        purpleSwatch.setOnClickListener(this);
        pinkSwatch.setOnClickListener(this);
        yellowSwatch.setOnClickListener(this);
        magentaSwatch.setOnClickListener(this);
        cyanSwatch.setOnClickListener(this);
        orangeSwatch.setOnClickListener(this);
        darkOrangeSwatch.setOnClickListener(this);
        blackSwatch.setOnClickListener(this);

        mBrush.setOnClickListener(this);
        mBrush1.setOnClickListener(this);

        mHome.setOnClickListener(this);
        mDefaultColor.setOnClickListener(this);
        mErase.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mColorPicker.setOnClickListener(this);

        // Starts with the same brush size of 10 that the color tab uses.
        paintView.selectBrushSize(10);
    }


    /**
     * This method is use to select the slate according to the slate values
     */
    private void getSlate() {
        // Each branch pairs a slate image with the color used both as the drawing background and
        // as the eraser ink. A value outside 1 to 6 sets neither.
        if (slateValue == 1) {
            eraseColor = "#111111";
            mSlate.setImageResource(R.drawable.big_slate1);
        } else if (slateValue == 2) {
            eraseColor = "#ffffff";
            mSlate.setImageResource(R.drawable.big_slate2);
        } else if (slateValue == 3) {
            eraseColor = "#03675D";
            mSlate.setImageResource(R.drawable.big_slate3);
        } else if (slateValue == 4) {
            eraseColor = "#44941C";
            mSlate.setImageResource(R.drawable.big_slate4);
        } else if (slateValue == 5) {
            eraseColor = "#8E004C";
            mSlate.setImageResource(R.drawable.big_slate5);
        } else if (slateValue == 6) {
            eraseColor = "#7B20A3";
            mSlate.setImageResource(R.drawable.big_slate6);
        }
    }

    /**
     * This is Main method which hold all the the button click operation and change pencil colors and thickness.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The home button is highlighted, and then finish closes this screen.
            case R.id.ll_home:
                changeMenuBg("home");
                finish();
                break;
            // The two brush icons choose widths 12 and 18. The color tab and onCreate use 10, and
            // the eraser uses 22.
            case R.id.iv_brush:
                paintView.selectBrushSize(12);
                fadeAnimation(mBrush);
                break;
            case R.id.iv_brush1:
                paintView.selectBrushSize(18);
                fadeAnimation(mBrush1);
                break;
            // Calling setCircleColor restores the pen color to SelectedColor after the eraser has
            // switched the paint to eraseColor. changeMenuBg("color") in between also resets the
            // brush size to 10.
            case R.id.ll_defaultColor:
                setCircleColor(SelectedColor);
                changeMenuBg("color");
                setCircleColor(SelectedColor);
                break;
            case R.id.ll_color_picker:
                changeMenuBg("colorPicker");
                break;
            // changeMenuBg("delete") calls paintView.startNew first, and clear runs only after
            // that branch returns.
            case R.id.ll_delete:
                changeMenuBg("delete");
                paintView.clear();
                break;
            // Erasing paints with the slate's background color at width 22 and needs no separate
            // eraser mode in the PaintView.
            case R.id.ll_erase:
                changeMenuBg("erase");
                paintView.selectBrushSize(22);
                paintView.setColor(eraseColor);
                break;
            // Each swatch sets both SelectedColor and the preview and paint color. Outside the
            // color tab the tap is ignored and the pen keeps its current color.
            case R.id.ib_1:
                if (colorTab) {
                    SelectedColor = "#FFFFFF";
                    setCircleColor("#FFFFFF");

                }
                break;
            case R.id.ib_2:
                if (colorTab) {
                    SelectedColor = "#FF1C23";
                    setCircleColor("#FF1C23");

                }
                break;
            case R.id.ib_3:
                if (colorTab) {
                    SelectedColor = "#1788FE";
                    setCircleColor("#1788FE");

                }
                break;
            case R.id.ib_4:
                if (colorTab) {
                    SelectedColor = "#81FFC0";
                    setCircleColor("#81FFC0");

                }
                break;
            case R.id.ib_5:
                if (colorTab) {
                    SelectedColor = "#731AFE";
                    setCircleColor("#731AFE");

                }
                break;
            case R.id.ib_6:
                if (colorTab) {
                    SelectedColor = "#FF2D84";
                    setCircleColor("#FF2D84");
                }
                break;
            case R.id.ib_7:
                if (colorTab) {
                    SelectedColor = "#FFDD00";
                    setCircleColor("#FFDD00");
                }
                break;
            case R.id.ib_8:
                if (colorTab) {
                    SelectedColor = "#FD2DFF";
                    setCircleColor("#FD2DFF");
                }
                break;
            case R.id.ib_9:
                if (colorTab) {
                    SelectedColor = "#61F5FF";
                    setCircleColor("#61F5FF");
                }
                break;
            case R.id.ib_10:
                if (colorTab) {
                    SelectedColor = "#FF922F";
                    setCircleColor("#FF922F");
                }
                break;
            case R.id.ib_11:
                if (colorTab) {
                    SelectedColor = "#FF490D";
                    setCircleColor("#FF490D");
                }
                break;
            case R.id.ib_12:
                if (colorTab) {
                    SelectedColor = "#000000";
                    setCircleColor("#000000");
                }
                break;
            // The screenshot itself is taken inside changeMenuBg("save").
            case R.id.ll_save:
                changeMenuBg("save");
                break;

        }
    }

    /**
     * This method is set the colors  after click the Bottom Layout
     */
    private void changeMenuBg(String tag) {
        // Each branch gives its own button colorSelect and the other five colorTransparent, so
        // only one menu button looks selected after any of these branches.
        switch (tag) {
            case "home":
                mHome.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                mDefaultColor.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mErase.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDelete.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mSave.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mColorPicker.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                break;
            case "color":
                colorTab = true;
                // Brings the swatch panel, circle and brush icons back into view, then resets the
                // pen to the thin default brush.
                startAnimation(true);
                paintView.selectBrushSize(10);
                llColor.setVisibility(View.VISIBLE);
                circleColor.setVisibility(View.VISIBLE);
                mBrush.setVisibility(View.VISIBLE);
                mBrush1.setVisibility(View.VISIBLE);
                mDefaultColor.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                mHome.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mErase.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDelete.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mSave.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mColorPicker.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                break;

            case "erase":
                colorTab = false;
                startAnimation(false);
                mErase.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                mHome.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDefaultColor.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDelete.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mSave.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mColorPicker.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                break;
            case "colorPicker":
                colorTab = false;
                // The activity is passed as the listener, so the chosen color comes back through
                // colorChanged, which switches back to the color tab.
                new ColorPicker(this, this, "", Color.BLACK, Color.RED).show();
                mColorPicker.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                mHome.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDefaultColor.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mErase.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDelete.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mSave.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

                break;
            case "delete":
                colorTab = false;
                // Also hides the color circle. startWithColor shows it again one second later
                // through the "color" branch.
                paintView.startNew();
                circleColor.setVisibility(View.INVISIBLE);
                mDelete.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                mHome.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDefaultColor.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mErase.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mSave.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mColorPicker.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                startWithColor();
                break;
            case "save":
                colorTab = false;
                // If permission has to be requested, nothing is saved here.
                // onRequestPermissionsResult saves once access is granted.
                if (isStoragePermissionGranted()) {
                    shareScreen();
                }
                mSave.setBackgroundColor(getResources().getColor(R.color.colorSelect));
                mHome.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDefaultColor.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mErase.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mDelete.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                mColorPicker.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                break;
        }
    }

    /**
     * Takes the color chosen in the color picker as the selected pencil color
     */
    @Override
    public void colorChanged(String dialogId, int color) {
        // Masking with 0xffffff drops the alpha byte before formatting. For example, 0xFF1788FE
        // becomes "#1788FE", and pure black 0xFF000000 becomes "#000000".
        SelectedColor = String.format("#%06X", 0xffffff & color);
        paintView.setColor(SelectedColor);
        setCircleColor(SelectedColor);
        // Returns to the color tab, which sets colorTab back to true and shows the swatches again.
        changeMenuBg("color");
    }

    /**
     * Takes a screenshot and saves it into the DigitalSlate folder of the external storage
     */
    private void shareScreen() {
        try {
            Calendar c = Calendar.getInstance();
            // Adding the zone and daylight-saving offsets to the UTC millisecond clock gives local
            // wall-clock milliseconds.
            long time = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            // The remainder after dividing by one day's 86,400,000 ms gives the milliseconds since
            // local midnight. At 14:30:00.250 this is 52,200,250, so the file is named
            // "52200250screenshot.png".
            sinceMidnight = time % 86400000;
            File folder = new File(Environment.getExternalStorageDirectory(), "DigitalSlate");
            // mkdirs also creates any missing parent directories, and its return value is not
            // checked.
            if (!folder.exists()) folder.mkdirs();
            String FileName = sinceMidnight + "screenshot" + ".png";
            // Rebuilds the same folder path as above and adds the separator and file name.
            String mPath = new File(Environment.getExternalStorageDirectory(), "DigitalSlate") + File.separator + FileName;
            Bitmap b = Utils.takeScreenShot(WorkScreenActivity.this);
            Utils.savePic(b, mPath);
            Toast.makeText(getApplicationContext(), "Screenshot Saved", Toast.LENGTH_SHORT).show();
            // Whether the save succeeds or fails, the screen returns to the color tab one second
            // later.
            startWithColor();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            Toast.makeText(getApplicationContext(), "Screenshot Not Saved", Toast.LENGTH_SHORT).show();
            startWithColor();
        }
    }

    /**
     * Set the circle color and trial brush color
     */
    private void setCircleColor(String SelectedColor) {
        // The new color goes to both the preview circle and the paint, so the two always show the
        // same value after this call.
        GradientDrawable gd = (GradientDrawable) circleColor.getBackground();
        gd.setColor(Color.parseColor(SelectedColor));
        paintView.setColor(SelectedColor);
    }

    /**
     * Returns to the color tab with the selected color after a short delay
     */
    private void startWithColor() {
        // A Handler made with no arguments posts to the current thread's looper, which here is the
        // main thread that handles clicks. The runnable repeats the default-color button's steps
        // after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCircleColor(SelectedColor);
                changeMenuBg("color");
            }
        }, 1000);
    }

    /**
     * This method is set the slide color when click the Color button or PencilEarser Button
     */
    private void startAnimation(boolean start) {
        // The slide-in only plays when the panel is currently invisible, so pressing the color tab
        // while it is already shown does not replay the animation.
        if (start) {
            animLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            if (llColor.getVisibility() == View.INVISIBLE) {
                llColor.setVisibility(View.VISIBLE);
                circleColor.setVisibility(View.VISIBLE);
                mBrush.setVisibility(View.VISIBLE);
                mBrush1.setVisibility(View.VISIBLE);
                llColor.startAnimation(animLeft);
            }
        } else {
            // Starts the slide animation and then hides the panel, circle and both brush icons at
            // once.
            animLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            llColor.startAnimation(animLeft);
            llColor.setVisibility(View.INVISIBLE);
            circleColor.setVisibility(View.INVISIBLE);
            mBrush.setVisibility(View.INVISIBLE);
            mBrush1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method is set the fade animation in the Pencil brush
     */
    private void fadeAnimation(ImageView brush) {
        Animation aniFade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        brush.startAnimation(aniFade);
    }

    /**
     * set the dynamic permission for the version 6 and above
     */
    public boolean isStoragePermissionGranted() {
        // API 23 is where storage access became a runtime permission that the user can deny or
        // revoke.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // Request code 1 is not checked when the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // Returning false stops the save. The save is retried from the permission callback
                // only if access is granted.
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request is interrupted, and that case is
        // handled like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            // Saves the screenshot the user asked for before the permission prompt appeared.
            shareScreen();
        } else {
            // On denial no file is written, and the screen just returns to the color tab after the
            // usual one-second delay.
            startWithColor();
        }
    }
}
