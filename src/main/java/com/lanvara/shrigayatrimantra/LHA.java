package com.lanvara.shrigayatrimantra;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The full Hindi lyrics screen, opened by MPA.openLhaScreen(); Back returns to MPA.
 */
public class LHA extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is shown; this screen keeps no state of its own.
        setContentView(R.layout.lha);
    }
}
