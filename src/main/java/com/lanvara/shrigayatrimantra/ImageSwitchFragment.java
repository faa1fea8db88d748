/*
 * Runs a timed wallpaper slideshow and lets the user pick its interval from four buttons. All
 * instances share one static Handler and one static Runnable. The task advances wallpaperIndex
 * through wallpaperIds, sets that drawable as the background of MPA.wallpaperImage and reposts
 * itself after intervalMillis. The first three buttons reset the chain and restart it at 1, 3 or 5
 * seconds, while the fourth steps through 10, 15 and 20 seconds and then a pause. onResume starts
 * the chain, and onPause and onDestroy clear every pending post on the handler.
 */
package com.lanvara.shrigayatrimantra;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class ImageSwitchFragment extends Fragment {
    private Button switchButton1;
    private Button switchButton2;
    private Button switchButton3;
    private Button switchButton4;
    private View indicatorView1;
    private View indicatorView2;
    private View indicatorView3;
    private View indicatorView4;
    private int activeColor;
    private int inactiveColor;
    private Animation rotateAnimation;
    /**
     * Fourth-button step, from 0 to 4: each click adds one, and both the pause step and
     * resetSlideshow set it back to 0.
     */
    private int switchCount = 0;
    private Configuration configuration = null;

    /**
     * Static and read at the moment the task is posted, so a new value only takes effect on the
     * next post; the default of 5000 matches the third button.
     */
    public static long intervalMillis = 5000;
    /**
     * Fifteen entries; the task's wrap at 15 must stay equal to this length.
     */
    public static int []wallpaperIds = {
            R.drawable.wall01,
            R.drawable.wall02,
            R.drawable.wall03,
            R.drawable.wall04,
            R.drawable.wall05,
            R.drawable.wall06,
            R.drawable.wall07,
            R.drawable.wall08,
            R.drawable.wall09,
            R.drawable.wall10,
            R.drawable.wall11,
            R.drawable.wall12,
            R.drawable.wall13,
            R.drawable.wall14,
            R.drawable.wall15
    };
    /**
     * Static, so the position survives the fragment being recreated.
     */
    public static int wallpaperIndex = 0;
    /**
     * Created with no Looper argument, this Handler binds to the looper of the thread that
     * initialises the class; the task touches views, so that must be the main thread.
     */
    static Handler handler =  new Handler();

    /**
     * Called after every fourth-button step, including the pause, so the fourth button stays
     * highlighted in each of its states.
     */
    private void applyTextColors(){
        // Reset other buttons to inactive state
        switchButton1.setTextColor(inactiveColor);
        switchButton2.setTextColor(inactiveColor);
        switchButton3.setTextColor(inactiveColor);
        switchButton4.setTextColor(activeColor);
    }

    /**
     * Highlights the fourth button; it is used by the fourth button's cycle.
     */
    private void startSlideshowHighlightingFourth(){
        // Posts without clearing first; callers run stopSlideshow or resetSlideshow beforehand so
        // only one chain is pending.
        handler.postDelayed(slideshowTask, intervalMillis);
        switchButton4.setTextColor(activeColor);
    }

    /**
     * Used by the first three buttons after resetSlideshow, so the fourth button shows as
     * inactive.
     */
    private void startSlideshowDimmingFourth(){
        handler.postDelayed(slideshowTask, intervalMillis);
        switchButton4.setTextColor(inactiveColor);
    }


    private void stopSlideshow(){
        handler.removeCallbacks(slideshowTask);
        // Passing null removes every pending callback and message on the shared handler, not only
        // this task.
        handler.removeCallbacksAndMessages(null);

    }


    private void resetSlideshow(){
        // Stop any existing slideshow
        handler.removeCallbacks(slideshowTask);
        handler.removeCallbacksAndMessages(null);
        // Restores the fourth button's label and step so its next click starts again at the
        // 10-second step.
        switchButton4.setText("10");
        switchButton4.setTextColor(inactiveColor);
        switchCount = 0;
    }

    static Runnable slideshowTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The index is kept in 0..14: for example 14 becomes 15 and wraps to 0, showing
                // the first wallpaper again.
                if (wallpaperIndex < 15) {
                    wallpaperIndex = (wallpaperIndex + 1);
                    if(wallpaperIndex == 15)
                    {
                        wallpaperIndex = 0;
                    }
                    // If this throws, the catch below skips the rescheduling, so the chain ends
                    // until something posts the task again.
                    MPA.wallpaperImage.setBackgroundResource(wallpaperIds[wallpaperIndex]); // Change image.
                }
                // Rescheduling happens even when the index check fails, which keeps the loop
                // alive. Other pending posts are dropped first, so two posts merge into one chain.
                handler.removeCallbacks(this);
                handler.postDelayed(this, intervalMillis); // Schedule next run.
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        stopSlideshow(); // Pause slideshow.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts without removing first; a post still pending (such as one from a closed dialog)
        // is merged into this chain at the next change.
        handler.postDelayed(slideshowTask, intervalMillis); // Resume slideshow.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configuration = getResources().getConfiguration();

        View fragmentView = inflater.inflate(R.layout.flow5, container, false);
        // A failure while binding views or loading the animation is printed, and the inflated view
        // is still returned.
        try{

            // Bind buttons.
            switchButton1 = fragmentView.findViewById(R.id.btn_imageswitch1);
            switchButton2 = fragmentView.findViewById(R.id.btn_imageswitch2);
            switchButton3 = fragmentView.findViewById(R.id.btn_imageswitch3);
            switchButton4 = fragmentView.findViewById(R.id.btn_imageswitch4);

            // Bind indicators.
            indicatorView1 = fragmentView.findViewById(R.id.v1);
            indicatorView2 = fragmentView.findViewById(R.id.v2);
            indicatorView3 = fragmentView.findViewById(R.id.v3);
            indicatorView4 = fragmentView.findViewById(R.id.v4);

            // Define colors.
            activeColor = Color.parseColor("#9f000f"); // Dark red.
            inactiveColor = Color.parseColor("#000000"); // Black.

            // Prepare animation.
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

            // Highlights the third button at start because the default interval of 5000 ms is the
            // one it selects.
            switchButton3.setTextColor(activeColor);

            // Each of the first three buttons clears the chain, sets its interval and reposts,
            // then moves the rotation, red text and indicator to itself.
            switchButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetSlideshow();
                    // The interval must be set before the post below, which reads it at call time.
                    intervalMillis = 1000;
                    startSlideshowDimmingFourth();
                    // rotateAnimation is one object shared by all four buttons, so the others are
                    // cleared before it starts on this one.
                    switchButton2.clearAnimation();
                    switchButton3.clearAnimation();
                    switchButton4.clearAnimation();
                    switchButton1.startAnimation(rotateAnimation);
                    switchButton1.setTextColor(activeColor); // update colour
                    switchButton2.setTextColor(inactiveColor);
                    switchButton3.setTextColor(inactiveColor);
                    indicatorView1.setVisibility(View.VISIBLE);
                    indicatorView2.setVisibility(View.INVISIBLE);
                    indicatorView3.setVisibility(View.INVISIBLE);
                    indicatorView4.setVisibility(View.INVISIBLE);
                }
            });
            switchButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetSlideshow();
                    intervalMillis = 3000;
                    startSlideshowDimmingFourth();
                    switchButton1.clearAnimation();
                    switchButton3.clearAnimation();
                    switchButton4.clearAnimation();
                    switchButton2.startAnimation(rotateAnimation);
                    switchButton2.setTextColor(activeColor); // update colour
                    switchButton1.setTextColor(inactiveColor);
                    switchButton3.setTextColor(inactiveColor);
                    indicatorView1.setVisibility(View.INVISIBLE);
                    indicatorView2.setVisibility(View.VISIBLE);
                    indicatorView3.setVisibility(View.INVISIBLE);
                    indicatorView4.setVisibility(View.INVISIBLE);
                }
            });
            switchButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetSlideshow();
                    intervalMillis = 5000;
                    startSlideshowDimmingFourth();
                    switchButton1.clearAnimation();
                    switchButton2.clearAnimation();
                    switchButton4.clearAnimation();
                    switchButton3.startAnimation(rotateAnimation);
                    switchButton3.setTextColor(activeColor); // update colour
                    switchButton1.setTextColor(inactiveColor);
                    switchButton2.setTextColor(inactiveColor);
                    indicatorView1.setVisibility(View.INVISIBLE);
                    indicatorView2.setVisibility(View.INVISIBLE);
                    indicatorView3.setVisibility(View.VISIBLE);
                    indicatorView4.setVisibility(View.INVISIBLE);
                }
            });
            switchButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indicatorView1.setVisibility(View.INVISIBLE);
                    indicatorView2.setVisibility(View.INVISIBLE);
                    indicatorView3.setVisibility(View.INVISIBLE);
                    indicatorView4.setVisibility(View.VISIBLE);

                    switchButton1.clearAnimation();
                    switchButton2.clearAnimation();
                    switchButton3.clearAnimation();
                    switchButton4.startAnimation(rotateAnimation); // start animation

                    // Click cycle: the first click gives 10000 ms with label 10, the second 15000
                    // ms with 15 and the third 20000 ms with 20. The fourth stops the chain, shows
                    // || and resets the count, so the fifth click acts like the first.
                    switchCount++;
                    if (switchCount == 1) {

                        stopSlideshow();
                        // Needed after a pause, which left the label as ||.
                        switchButton4.setText("10"); // Update button text.

                        intervalMillis = 10000;

                        startSlideshowHighlightingFourth();

                    }
                    else if(switchCount == 2){
                        intervalMillis = 15000;

                        stopSlideshow();
                        switchButton4.setText("15"); // Update button text.
                        startSlideshowHighlightingFourth();
                    }
                    else if(switchCount == 3){
                        intervalMillis = 20000;

                        stopSlideshow();
                        switchButton4.setText("20"); // Update button text.
                        startSlideshowHighlightingFourth();
                    }
                    else if(switchCount == 4){
                        // Nothing is reposted here; the slideshow stays stopped until another
                        // button is pressed or onResume posts again.
                        stopSlideshow();
                        switchButton4.setText("||"); // Update button text.
                        switchCount = 0;
                    }
                    else {
                        return;
                    }

                    applyTextColors();
                }
            });
            // Shows the first wallpaper when the view is built; wallpaperIndex keeps its stored
            // value, so the next tick shows the wallpaper after that index.
            MPA.wallpaperImage.setBackgroundResource(wallpaperIds[0]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending post so the static task stops running; the button fields must have
        // been bound in onCreateView, or the calls below throw.
        resetSlideshow();
        switchButton1.clearAnimation(); // Stop animations.
        switchButton2.clearAnimation();
        switchButton3.clearAnimation();
        switchButton4.clearAnimation();
    }
}
