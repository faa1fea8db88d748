/*
 * Lets the user choose how many times the mantra repeats: 11, 21, 28, 51, 108 or endlessly. The
 * first three buttons each pick a fixed count, and the fourth cycles through 51, 108 and infinite
 * on successive clicks. Each choice writes public static fields here and on MPA: repeatCount,
 * infiniteRepeat, MPA.repeatIndex and a set of MPA flags. For a fixed count, that count's flag is
 * false and the rest are true. The chosen button also takes the jump animation, the red text and
 * the visible indicator.
 */
package com.lanvara.shrigayatrimantra;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class RepeatMantraFragment  extends Fragment {

    /**
     * Static like the other public fields, so the values persist between fragment instances; 11
     * matches the first button, which is highlighted at start.
     */
    public static int repeatCount = 11;
    /**
     * Fourth-button step, between 0 and 2 after each click: the first three buttons and onDestroy
     * set it to 0, and the infinite step wraps it to 0.
     */
    public static int clickCount = 0;
    public static boolean infiniteRepeat = false;
    private Animation jumpAnimation;
    /**
     * Static view references, replaced by the newest layout's buttons on each onCreateView.
     */
    public static Button repeatButton1;
    public static Button repeatButton2;
    public static Button repeatButton3;
    public static Button repeatButton4;

    public static View indicatorView1;
    public static View indicatorView2;
    public static View indicatorView3;
    public static View indicatorView4;

    private int activeColor;
    private int inactiveColor;

    private Configuration configuration = null;


    /**
     * Shared by all three fourth-button steps, so each of them leaves only the fourth button red.
     */
    private void applyButtonColors() {
        // Dim the first three repeat buttons and highlight the fourth
        repeatButton1.setTextColor(inactiveColor);
        repeatButton2.setTextColor(inactiveColor);
        repeatButton3.setTextColor(inactiveColor);
        repeatButton4.setTextColor(activeColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configuration = getResources().getConfiguration();

        View fragmentView = inflater.inflate(R.layout.flow4, container, false);
        // A failure while binding or loading is printed, and the inflated view is still returned.
        try{
            // Bind buttons.
            repeatButton1 = fragmentView.findViewById(R.id.btn_repeat1);
            repeatButton2 = fragmentView.findViewById(R.id.btn_repeat2);
            repeatButton3 = fragmentView.findViewById(R.id.btn_repeat3);
            repeatButton4 = fragmentView.findViewById(R.id.btn_repeat4);

            // Bind indicators.
            indicatorView1 = fragmentView.findViewById(R.id.v5);
            indicatorView2 = fragmentView.findViewById(R.id.v6);
            indicatorView3 = fragmentView.findViewById(R.id.v7);
            indicatorView4 = fragmentView.findViewById(R.id.v8);

            // Define colors.
            activeColor = Color.parseColor("#9f000f"); // Dark red.
            inactiveColor = Color.parseColor("#000000"); // Black.

            // Prepare animation.
            jumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.jump);

            // Highlight the first button initially.
            repeatButton1.setTextColor(activeColor);

            repeatButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every fixed-count button leaves infinite mode.
                    infiniteRepeat = false;
                    repeatButton2.clearAnimation();
                    repeatButton3.clearAnimation();
                    repeatButton4.clearAnimation();
                    repeatButton1.startAnimation(jumpAnimation); // start animation
                    // Resets the fourth button's label, and with clickCount at 0 its next click
                    // starts at the 51 step.
                    repeatButton4.setText("51"); // reset alternate button.
                    clickCount = 0;
                    repeatCount = 11;
                    // Index per choice: 0 for 11, 1 for 21, 2 for 28, 3 for 51, 4 for 108 and 5
                    // for infinite.
                    MPA.repeatIndex = 0;
                    repeatButton1.setTextColor(activeColor); // update colour
                    repeatButton2.setTextColor(inactiveColor); // update colour
                    repeatButton3.setTextColor(inactiveColor); // update colour
                    repeatButton4.setTextColor(inactiveColor); // update colour
                    indicatorView1.setVisibility(View.VISIBLE);
                    indicatorView2.setVisibility(View.INVISIBLE);
                    indicatorView3.setVisibility(View.INVISIBLE);
                    indicatorView4.setVisibility(View.INVISIBLE);
                    // Exactly one count flag is false for each fixed choice, here the one for 11;
                    // repeatFlag stays true for every fixed count.
                    MPA.elevenFlag = false;
                    MPA.twentyOneFlag = true;
                    MPA.twentyEightFlag = true;
                    MPA.fiftyOneFlag = true;
                    MPA.oneHundredEightFlag = true;
                    MPA.repeatFlag = true;
                }
            });
            repeatButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infiniteRepeat = false;
                    repeatButton1.clearAnimation();
                    repeatButton3.clearAnimation();
                    repeatButton4.clearAnimation();
                    repeatButton2.startAnimation(jumpAnimation); // start animation
                    repeatButton4.setText("51"); // reset alternate button.
                    clickCount = 0;
                    repeatCount = 21;
                    MPA.repeatIndex = 1;
                    repeatButton2.setTextColor(activeColor); // update colour
                    repeatButton1.setTextColor(inactiveColor); // update colour
                    repeatButton3.setTextColor(inactiveColor); // update colour
                    repeatButton4.setTextColor(inactiveColor); // update colour
                    indicatorView1.setVisibility(View.INVISIBLE);
                    indicatorView2.setVisibility(View.VISIBLE);
                    indicatorView3.setVisibility(View.INVISIBLE);
                    indicatorView4.setVisibility(View.INVISIBLE);
                    MPA.elevenFlag = true;
                    MPA.twentyOneFlag = false;
                    MPA.twentyEightFlag = true;
                    MPA.fiftyOneFlag = true;
                    MPA.oneHundredEightFlag = true;
                    MPA.repeatFlag = true;
                }
            });
            repeatButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infiniteRepeat = false;
                    repeatButton1.clearAnimation();
                    repeatButton2.clearAnimation();
                    repeatButton4.clearAnimation();
                    repeatButton3.startAnimation(jumpAnimation); // start animation
                    repeatButton4.setText("51"); // reset alternate button.
                    clickCount = 0;
                    repeatCount = 28;
                    MPA.repeatIndex = 2;
                    repeatButton3.setTextColor(activeColor); // update colour
                    repeatButton1.setTextColor(inactiveColor); // update colour
                    repeatButton2.setTextColor(inactiveColor); // update colour
                    repeatButton4.setTextColor(inactiveColor); // update colour
                    indicatorView1.setVisibility(View.INVISIBLE);
                    indicatorView2.setVisibility(View.INVISIBLE);
                    indicatorView3.setVisibility(View.VISIBLE);
                    indicatorView4.setVisibility(View.INVISIBLE);
                    MPA.elevenFlag = true;
                    MPA.twentyOneFlag = true;
                    MPA.twentyEightFlag = false;
                    MPA.fiftyOneFlag = true;
                    MPA.oneHundredEightFlag = true;
                    MPA.repeatFlag = true;
                }
            });
            repeatButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indicatorView1.setVisibility(View.INVISIBLE);
                    indicatorView2.setVisibility(View.INVISIBLE);
                    indicatorView3.setVisibility(View.INVISIBLE);
                    indicatorView4.setVisibility(View.VISIBLE);

                    repeatButton1.clearAnimation();
                    repeatButton2.clearAnimation();
                    repeatButton3.clearAnimation();
                    repeatButton4.startAnimation(jumpAnimation); // start animation

                    // Cycle: click 1 gives 51 and click 2 gives 108. Click 3 gives infinite and
                    // sets clickCount back to 0, so click 4 gives 51 again.
                    clickCount++;
                    if (clickCount == 1) {
                        infiniteRepeat = false;
                        repeatCount = 51;
                        MPA.repeatIndex = 3;

                        // Needed after the infinite step, which left the label as ∞.
                        repeatButton4.setText("51"); // update button text
                        applyButtonColors();

                        MPA.elevenFlag = true;
                        MPA.twentyOneFlag = true;
                        MPA.twentyEightFlag = true;
                        MPA.fiftyOneFlag = false;
                        MPA.oneHundredEightFlag = true;
                        MPA.repeatFlag = true;
                    }
                    else if(clickCount == 2){
                        infiniteRepeat = false;
                        repeatCount = 108;
                        MPA.repeatIndex = 4;

                        repeatButton4.setText("108"); // update button text
                        applyButtonColors();

                        MPA.elevenFlag = true;
                        MPA.twentyOneFlag = true;
                        MPA.twentyEightFlag = true;
                        MPA.fiftyOneFlag = true;
                        MPA.oneHundredEightFlag = false;
                        MPA.repeatFlag = true;
                    }
                    else if(clickCount == 3){
                        // repeatCount is left at its last value, 108 when reached through the
                        // cycle; infiniteRepeat is what marks this mode.
                        infiniteRepeat = true;
                        MPA.repeatIndex = 5;

                        repeatButton4.setText("∞"); // set infinity
                        applyButtonColors();

                        clickCount = 0;
                        // In infinite mode every count flag is true and only repeatFlag is false,
                        // the reverse of the fixed counts.
                        MPA.elevenFlag = true;
                        MPA.twentyOneFlag = true;
                        MPA.twentyEightFlag = true;
                        MPA.fiftyOneFlag = true;
                        MPA.oneHundredEightFlag = true;
                        MPA.repeatFlag = false;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static button fields still refer to this fragment's views, so their animations are
        // stopped here.
        repeatButton1.clearAnimation(); // Stop animations.
        repeatButton2.clearAnimation();
        repeatButton3.clearAnimation();
        repeatButton4.clearAnimation();
        clickCount = 0; // Reset alternate button click counter.
    }
}
