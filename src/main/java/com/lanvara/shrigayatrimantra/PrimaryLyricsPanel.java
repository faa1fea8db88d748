package com.lanvara.shrigayatrimantra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Hindi lyrics page. ChantFragment fills and colours the static lines and the progress text while
 * the chant plays; a tap on a line opens the full Hindi lyrics screen.
 */
public class PrimaryLyricsPanel extends Fragment {

    /**
     * Static so ChantFragment can reach them. Each onCreateView replaces them with the lines of
     * the newest view.
     */
    public static TextView lineOne;
    public static TextView lineTwo;
    public static TextView progressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.flow2, container, false);
        lineOne = fragmentView.findViewById(R.id.lineOne);
        lineTwo = fragmentView.findViewById(R.id.lineTwo);
        progressText = fragmentView.findViewById(R.id.progressText);
        // One listener serves both lines. getActivity() is cast to MPA, so this page must be
        // hosted by MPA.
        View.OnClickListener openLyrics = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MPA) getActivity()).openLhaScreen();
            }
        };
        lineOne.setOnClickListener(openLyrics);
        lineTwo.setOnClickListener(openLyrics);
        return fragmentView;
    }
}
