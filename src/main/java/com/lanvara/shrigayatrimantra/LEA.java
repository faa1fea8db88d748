package com.lanvara.shrigayatrimantra;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The full English lyrics screen, opened by MPA.openLeaScreen(); Back returns to MPA.
 */
public class LEA extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is shown; this screen keeps no state of its own.
        setContentView(R.layout.lea);
    }
}
