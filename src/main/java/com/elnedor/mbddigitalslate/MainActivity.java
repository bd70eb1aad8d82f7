package com.elnedor.mbddigitalslate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This is the start screen. Each of its six buttons opens the work screen over its own slate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // The button at index i sends slateValue i + 1, which WorkScreenActivity.getSlate() maps.
    private static final int[] SLATE_BUTTONS = {R.id.btn_slate1, R.id.btn_slate2, R.id.btn_slate3,
            R.id.btn_slate4, R.id.btn_slate5, R.id.btn_slate6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : SLATE_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < SLATE_BUTTONS.length; i++) {
            if (SLATE_BUTTONS[i] == v.getId()) {
                Intent intent = new Intent(this, WorkScreenActivity.class);
                intent.putExtra("slateValue", i + 1);
                startActivity(intent);
            }
        }
    }
}
