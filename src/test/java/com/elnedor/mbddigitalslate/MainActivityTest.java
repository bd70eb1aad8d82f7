/*
 * A Robolectric test that builds the start screen and clicks the button labelled "Slate 3". It
 * checks that the intent started next targets `WorkScreenActivity` with `slateValue` 3, which is
 * the button's index plus one.
 */
package com.elnedor.mbddigitalslate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void slateButtonStartsWorkScreenOnThatSlate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button slate3 = main.findViewById(R.id.btn_slate3);
        assertEquals("Slate 3", slate3.getText().toString());

        slate3.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("slateValue", 0));
    }
}
