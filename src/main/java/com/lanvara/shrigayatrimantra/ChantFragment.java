/*
 * Plays a chant audio track a set or unbounded number of times, while keeping two lyric panels and
 * their progress labels in step with playback and running lamp, flame and bell effects. The play
 * button calls playTrack(0), which prepares the player and starts the positionUpdater loop; that
 * loop polls the player every 10 ms, recolours and swaps the lyric lines through updateHighlight,
 * and writes the progress text. When a track ends, onCompletion either moves to the next entry of
 * trackIds, wrapping to the first, or resets everything once repeatCount plays are done. Playback
 * state is held in static fields so other classes can read it, and onCreateView must run first
 * because it creates both players.
 */
package com.lanvara.shrigayatrimantra;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.io.IOException;

public class ChantFragment extends Fragment implements MediaPlayer.OnCompletionListener {

	/**
	 * Playback positions in milliseconds that bound the lyric windows; updateHighlight uses strict
	 * comparisons, so a position exactly on a mark, such as 3000, matches no window and the lines
	 * keep their last colours and text.
	 */
	int firstMark = 10;
	int secondMark = 3000;
	int thirdMark = 7000;
	int fourthMark = 10400;
	int fifthMark = 13500;

	/**
	 * ARGB colour strings, parsed with Color.parseColor each time a line is recoloured.
	 */
	private final String highlightColor = "#ff9f000f";
	private final String dimColor = "#bf000000";

	public static boolean bellRinging = false;
	private Configuration configuration;
	/**
	 * onCompletion plays these in order and wraps back to index 0 after the last entry.
	 */
	private int[] trackIds = { R.raw.g_mantra, R.raw.g_mantra2 }; // Add more
																	// track IDs
																	// as
																	// needed
	public static MediaPlayer mediaPlayer;

	/**
	 * Sum of elapsedOffset and the current track position, shown as the elapsed time in the
	 * progress label.
	 */
	private static long totalElapsed;

	/**
	 * Set on each completion to trackPosition times trackNumber, using the last polled position
	 * rather than the duration; for example, a last poll of 14000 ms on play 2 gives 28000.
	 */
	public static long elapsedOffset;
	private static long trackPosition;
	/**
	 * Last polled position in milliseconds, cast to int by updateHighlight.
	 */
	private static int currentPosition;
	public static Button playButton;
	private Button flameIcon;
	private Button lampIcon;
	private Button miniButton;
	private Button stopButton;

	public static MediaPlayer bellPlayer;
	public static Button bellButton;
	/**
	 * Runs positionUpdater; created with the no-argument constructor, so it posts to the looper of
	 * the thread that builds the fragment.
	 */
	private Handler positionHandler = new Handler();
	/**
	 * True once the play button has started a session; the stop button clears it, so the next
	 * press goes through playTrack(0) again.
	 */
	private boolean started = false;
	private boolean lampOn = false;
	public static boolean isPlaying;

	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	/**
	 * trackNumber is the 1-based count of plays in the current session, and trackIndex is the
	 * position in trackIds being played.
	 */
	public static int trackNumber = 1;
	public static int trackIndex = 0;

	private TimeFormatter formatter;

	/**
	 * Shared by lampAnimator and flameAnimator, so while both run, each advances the same counter.
	 */
	private int frameIndex = 0;
	/**
	 * Self-rescheduling poll loop; schedulePositionUpdates starts it, and the stop button and
	 * onDestroy remove it.
	 */
	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			try {
				long duration = mediaPlayer.getDuration();
				long position = mediaPlayer.getCurrentPosition();

				updateHighlight(position);

				// Whole-session length in milliseconds; for example, a 15000 ms track with
				// repeatCount 3 gives 45000.
				long totalDuration = duration
						* RepeatMantraFragment.repeatCount;
				ChantFragment.trackPosition = position;
				ChantFragment.totalElapsed = ChantFragment.elapsedOffset
						+ position;

				// With infinite repeat there is no total, so the label shows only the play number
				// and the elapsed time; otherwise it reads "n / count" followed by elapsed /
				// total.
				if (RepeatMantraFragment.infiniteRepeat) {
					PrimaryLyricsPanel.progressText.setText(trackNumber + " \t\t\t\t "
							+ formatter.formatDuration(totalElapsed));
					SecondaryLyricsPanel.progressText.setText(trackNumber + " \t\t\t\t "
							+ formatter.formatDuration(totalElapsed));
				} else {

					PrimaryLyricsPanel.progressText.setText(trackNumber + " / "
							+ RepeatMantraFragment.repeatCount + " \t\t\t\t "
							+ formatter.formatDuration(totalElapsed) + " / "
							+ formatter.formatDuration(totalDuration));

					SecondaryLyricsPanel.progressText.setText(trackNumber + " / "
							+ RepeatMantraFragment.repeatCount
							+ " \t\t\t\t "
							+ formatter.formatDuration(totalElapsed) + " / "
							+ formatter.formatDuration(totalDuration));
				}

				// Schedule the next update
				positionHandler.postDelayed(this, 10);
			} catch (Exception e) {
				// The reschedule sits inside the try, so an exception ends the loop until
				// schedulePositionUpdates is called again.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Four colour windows alternate the highlight between lineOne, lineTwo, lineOne and lineTwo,
	 * while two text windows swap the pair of lines at thirdMark; for example, position 8000 falls
	 * in the third window, so lineOne is highlighted and the lines show ch3 and ch4, or ce3 and
	 * ce4 on the secondary panel.
	 */
	private void updateHighlight(long position) {
		try {

			currentPosition = (int) position;

			if (currentPosition > firstMark && currentPosition < secondMark) {
				PrimaryLyricsPanel.lineOne.setTextColor(Color.parseColor(highlightColor));
				PrimaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));

				SecondaryLyricsPanel.lineOne.setTextColor(Color.parseColor(highlightColor));
				SecondaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));
			}

			if (currentPosition > secondMark && currentPosition < thirdMark) {
				PrimaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(highlightColor));
				PrimaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));

				SecondaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(highlightColor));
				SecondaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));
			}

			if (currentPosition > thirdMark && currentPosition < fourthMark) {
				PrimaryLyricsPanel.lineOne.setTextColor(Color.parseColor(highlightColor));
				PrimaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));

				SecondaryLyricsPanel.lineOne.setTextColor(Color.parseColor(highlightColor));
				SecondaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));
			}

			if (currentPosition > fourthMark && currentPosition < fifthMark) {
				PrimaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(highlightColor));
				PrimaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));

				SecondaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(highlightColor));
				SecondaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));
			}

			// "ch1", "ch2", "ch3", "ch4"
			if (currentPosition > firstMark && currentPosition < thirdMark) {
				PrimaryLyricsPanel.lineOne.setText(R.string.ch1);
				PrimaryLyricsPanel.lineTwo.setText(R.string.ch2);

				SecondaryLyricsPanel.lineOne.setText(R.string.ce1);
				SecondaryLyricsPanel.lineTwo.setText(R.string.ce2);

			}
			if (currentPosition > thirdMark && currentPosition < fifthMark) {
				PrimaryLyricsPanel.lineOne.setText(R.string.ch3);
				PrimaryLyricsPanel.lineTwo.setText(R.string.ch4);

				SecondaryLyricsPanel.lineOne.setText(R.string.ce3);
				SecondaryLyricsPanel.lineTwo.setText(R.string.ce4);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final Handler lampHandler = new Handler();
	private final Runnable lampAnimator = new Runnable() {
		@Override
		public void run() {

			try {
				// frameIndex runs 1 to 6 and then wraps to 0, so this test always passes and the
				// frames cycle f02 through f07 and then f01, one every 100 ms, about 700 ms per
				// cycle.
				if (frameIndex < 7) { // Limit the animation to frames 01 to 07
					frameIndex++;
					if (frameIndex == 7) { // Once frame 07 is reached, reset
											// the index
						frameIndex = 0;
					}
					// Drives the flame button of MPA, which the lamp toggle shows while the lamp
					// is on.
					MPA.flameButton.setBackgroundResource(flameFrames[frameIndex]);
				}
				// Schedule the next frame change
				lampHandler.postDelayed(this, 100); // Adjust delay as needed
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private final Handler flameHandler = new Handler();
	private final Runnable flameAnimator = new Runnable() {
		@Override
		public void run() {
			try {

				// Same stepping as lampAnimator, but it drives the small flameIcon on this
				// fragment's layout.
				if (frameIndex < 7) { // Limit the animation to frames 01 to 07
					frameIndex++;
					if (frameIndex == 7) { // Once frame 07 is reached, reset
											// the index
						frameIndex = 0;
					}
					flameIcon.setBackgroundResource(flameFrames[frameIndex]);
				}
				// Schedule the next frame change
				flameHandler.postDelayed(this, 100); // Adjust delay as needed
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private int[] flameFrames = { R.drawable.f01, R.drawable.f02,
			R.drawable.f03, R.drawable.f04, R.drawable.f05, R.drawable.f06,
			R.drawable.f07, };

	/**
	 * Cancels pending frame changes for both animations; the position poll and the media players
	 * are left running.
	 */
	@Override
	public void onPause() {
		super.onPause();
		lampHandler.removeCallbacks(lampAnimator);
		lampHandler.removeCallbacksAndMessages(0);
		flameHandler.removeCallbacks(flameAnimator);
		flameHandler.removeCallbacksAndMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts both animators whatever the lamp state is; each first frame comes after 100 ms.
		lampHandler.postDelayed(lampAnimator, 100);
		flameHandler.postDelayed(flameAnimator, 100);
	}

	/**
	 * Resets the shared player to idle so a new data source can be set even after an earlier play
	 * or stop, then prepares it synchronously and starts it. On any caught error the trace is
	 * printed and isPlaying and the button are left unchanged.
	 */
	public void playTrack(int index) {
		// A raw resource is opened as a descriptor plus a start offset and a length, and all three
		// are passed to setDataSource.
		AssetFileDescriptor afd = getResources().openRawResourceFd(trackIds[index]);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getDeclaredLength());
			// The descriptor is closed once the player has its data source.
			afd.close();

			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			playButton.setBackgroundResource(R.drawable.btn_pause);
			// Each call restarts the poll loop, so repeated plays keep a single loop on
			// positionHandler.
			schedulePositionUpdates();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing before posting keeps at most one pending positionUpdater, however often this is
	 * called.
	 */
	public void schedulePositionUpdates() {
		positionHandler.removeCallbacks(positionUpdater);
		positionHandler.postDelayed(positionUpdater, 10);
	}

	/**
	 * With repeatCount 3, the first two completions raise trackNumber to 2 and then 3 and play the
	 * next track; the third sees 3 >= 3 and resets. Under infinite repeat it always advances.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		if (RepeatMantraFragment.infiniteRepeat) {
			elapsedOffset = ChantFragment.trackPosition * ChantFragment.trackNumber;
			trackNumber++;
			// Plays the next index before trackIndex is incremented; after the last entry it wraps
			// to 0.
			if (trackIndex < trackIds.length - 1) {
				playTrack(trackIndex + 1);
				trackIndex++;
			} else {
				playTrack(0);
				trackIndex = 0;
			}

		} else {
			// This reset leaves trackIndex and started unchanged, so the next play press calls
			// start on the finished player instead of going through playTrack.
			if ((ChantFragment.trackNumber >= RepeatMantraFragment.repeatCount)) {
				playButton.setBackgroundResource(R.drawable.btn_play);
				PrimaryLyricsPanel.lineOne.setText(R.string.ch1);
				PrimaryLyricsPanel.lineTwo.setText(R.string.ch2);
				SecondaryLyricsPanel.lineOne.setText(R.string.ce1);
				SecondaryLyricsPanel.lineTwo.setText(R.string.ce2);
				PrimaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));
				PrimaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));
				SecondaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));
				SecondaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));
				PrimaryLyricsPanel.progressText.setVisibility(View.INVISIBLE);
				SecondaryLyricsPanel.progressText.setVisibility(View.INVISIBLE);
				ChantFragment.trackPosition = 0;
				ChantFragment.elapsedOffset = 0;
				ChantFragment.totalElapsed = 0;
				ChantFragment.trackNumber = 1;
				ChantFragment.isPlaying = false;
			} else {
				elapsedOffset = ChantFragment.trackPosition * ChantFragment.trackNumber;
				trackNumber++;
				if (trackIndex < trackIds.length - 1) {
					playTrack(trackIndex + 1);
					trackIndex++;
				} else {
					playTrack(0);
					trackIndex = 0;
				}
			}
		}
	}

	/**
	 * Builds the view, creates a fresh bell player and chant player in the static fields, and
	 * wires every button; any exception during wiring is printed and the view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		configuration = getResources().getConfiguration();
		View view = inflater.inflate(R.layout.flow3, container, false);

		try {
			playButton = view.findViewById(R.id.btnPlay);

			flameIcon = view.findViewById(R.id.flame_icon);
			lampIcon = view.findViewById(R.id.lamp_icon);

			bellButton = view.findViewById(R.id.btnBell);

			miniButton = view.findViewById(R.id.btnMini);
			stopButton = view.findViewById(R.id.btnStop);

			fadeOutAnimation = AnimationUtils
					.loadAnimation(getActivity(), R.anim.btn_anim_out);

			fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.btn_anim_in);

			// MediaPlayer.create returns a player that is already prepared, so the bell button can
			// call start directly.
			bellPlayer = MediaPlayer.create(getActivity(), R.raw.bell_ring);
			mediaPlayer = new MediaPlayer();

			formatter = new TimeFormatter();

			// Track ends are routed to onCompletion above.
			mediaPlayer.setOnCompletionListener(this);

			// Three cases: while playing, a press pauses; once a session has started, a press
			// resumes; before any session, a press calls playTrack(0) and shows the mini and stop
			// buttons.
			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							ChantFragment.isPlaying = false;
							playButton.setBackgroundResource(R.drawable.btn_play);
						} else {
							// Resume audio playback if it's paused
							if (mediaPlayer != null) {
								// Only a started session has a prepared player to resume;
								// otherwise playTrack below prepares and starts it.
								if (started) {
									mediaPlayer.start();
								}
								ChantFragment.isPlaying = true;
								playButton.setBackgroundResource(R.drawable.btn_pause);
								PrimaryLyricsPanel.progressText.setVisibility(View.VISIBLE);
								SecondaryLyricsPanel.progressText.setVisibility(View.VISIBLE);
							}
							// Start a new track if it hasn't been started yet
							if (!started) {
								// playTrack sets isPlaying and the pause icon again, and starts
								// the position loop.
								playTrack(0);
								miniButton.setVisibility(View.VISIBLE);
								stopButton.setVisibility(View.VISIBLE);

								// The buttons are made visible and then run btn_anim_out; the stop
								// button later runs btn_anim_in before hiding them.
								miniButton.startAnimation(fadeOutAnimation);
								stopButton.startAnimation(fadeOutAnimation);
								started = true;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// Toggles lampOn. Switching on hides the small flame, stops its animator, sends the
			// MPA lamp-and-flame layout round a circle forever, six seconds per turn, and starts
			// lampAnimator. Switching off reverses each step.
			lampIcon.setOnClickListener(new View.OnClickListener() {

				// Read once, when the listener is created, from the system display metrics.
				final float screenWidth = Resources.getSystem()
						.getDisplayMetrics().widthPixels;
				CircularMotionAnimation motion;

				@Override
				public void onClick(View v) {

					try {

						if (lampOn) {
							MPA.lampFlameLayout.clearAnimation();
							lampHandler.removeCallbacks(lampAnimator);
							lampHandler.removeCallbacksAndMessages(0);

							MPA.lampButton.setVisibility(View.INVISIBLE);
							MPA.flameButton.setVisibility(View.INVISIBLE);
							lampIcon.setBackgroundResource(R.drawable.img_lamp);

							flameIcon.setVisibility(View.VISIBLE);
							flameHandler.removeCallbacks(flameAnimator);
							flameHandler.postDelayed(flameAnimator, 100);
							lampOn = false;
						} else {

							lampIcon.setBackgroundResource(R.drawable.img_lamp2);
							flameIcon.setVisibility(View.INVISIBLE);
							flameHandler.removeCallbacks(flameAnimator);
							flameHandler.removeCallbacksAndMessages(0);

							// Radius is 30% of the screen width; for example, 1080 px gives 324
							// px.
							float radius = (float) (screenWidth * 0.3);
							motion = new CircularMotionAnimation(
									MPA.lampFlameLayout, radius);

							motion.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation arg0) {
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationStart(Animation arg0) {
								}
							});

							motion.setDuration(6000);
							motion.setStartOffset(-10);
							motion.setFillAfter(true);
							motion.setFillEnabled(true);
							motion.setRepeatCount(Animation.INFINITE);
							motion.setRepeatMode(Animation.RESTART);
							motion.setInterpolator(new LinearInterpolator());

							MPA.lampButton.setVisibility(View.VISIBLE);
							MPA.flameButton.setVisibility(View.VISIBLE);

							MPA.lampFlameLayout.setAnimation(motion);
							MPA.lampFlameLayout.startAnimation(motion);

							// Removing before posting avoids a second lampAnimator loop when the
							// lamp is toggled on again.
							lampHandler.removeCallbacks(lampAnimator);
							lampHandler.postDelayed(lampAnimator, 100);
							lampOn = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			// Toggles bellRinging. Turning it on shows and shakes the MPA bell image and starts
			// the bell sound; turning it off clears the animation, hides the image and pauses the
			// sound, so the next start resumes from the paused point.
			bellButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						if (!bellRinging) {
							MPA.bellImage
									.setVisibility(View.VISIBLE);
							Animation shakeAnimation = AnimationUtils
									.loadAnimation(getActivity(), R.anim.shaking_bell);
							MPA.bellImage
									.startAnimation(shakeAnimation);

							if (bellPlayer != null) {
								bellPlayer.start();
							}

							bellButton

							.setBackgroundResource(R.drawable.img_s_bell_p);
							bellRinging = true;
						} else {
							MPA.bellImage.clearAnimation();
							MPA.bellImage
									.setVisibility(View.INVISIBLE);
							if (bellPlayer != null && bellPlayer.isPlaying()) {
								bellPlayer.pause();
							}

							bellButton

							.setBackgroundResource(R.drawable.img_s_bell);
							bellRinging = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// Restarting on completion keeps the bell sounding until it is toggled off.
			bellPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					// Start playing again once completed
					if (bellPlayer != null) {
						bellPlayer.start();
					}
				}
			});

			// Sends the user to the home screen in a new task; nothing here pauses the chant, so
			// playback goes on.
			miniButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// Stops the player only if it is playing. A paused player is left as it is, but
			// clearing started makes the next play press call playTrack(0), which resets the
			// player first.
			stopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						started = false;

						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							ChantFragment.isPlaying = false;
							playButton.setBackgroundResource(R.drawable.btn_play);
						}

						miniButton.startAnimation(fadeInAnimation);
						stopButton.startAnimation(fadeInAnimation);

						miniButton.setVisibility(View.INVISIBLE);
						stopButton.setVisibility(View.INVISIBLE);

						// Ends the poll loop so that the reset text and colours below are not
						// overwritten.
						positionHandler.removeCallbacks(positionUpdater);
						positionHandler.removeCallbacksAndMessages(0);

						PrimaryLyricsPanel.lineOne.setText(R.string.ch1);
						PrimaryLyricsPanel.lineTwo.setText(R.string.ch2);
						SecondaryLyricsPanel.lineOne.setText(R.string.ce1);
						SecondaryLyricsPanel.lineTwo.setText(R.string.ce2);

						PrimaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));
						PrimaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));
						SecondaryLyricsPanel.lineOne.setTextColor(Color.parseColor(dimColor));
						SecondaryLyricsPanel.lineTwo.setTextColor(Color.parseColor(dimColor));

						PrimaryLyricsPanel.progressText.setVisibility(View.INVISIBLE);
						SecondaryLyricsPanel.progressText.setVisibility(View.INVISIBLE);

						ChantFragment.trackPosition = 0;
						ChantFragment.elapsedOffset = 0;
						ChantFragment.totalElapsed = 0;
						ChantFragment.trackNumber = 1;
						// Unlike the reset in onCompletion, this also rewinds trackIndex, so the
						// next session starts from the first track.
						ChantFragment.trackIndex = 0;
						ChantFragment.isPlaying = false;

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Pauses and releases the chant player, stops and releases the bell player, and nulls both
	 * static fields, then removes every pending callback so that no runnable touches the released
	 * players.
	 */
	@Override
	public void onDestroy() {

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				ChantFragment.isPlaying = false;
				playButton.setBackgroundResource(R.drawable.btn_play);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (bellPlayer != null && bellPlayer.isPlaying()) {
			bellPlayer.stop();
		}
		if (bellPlayer != null) {
			bellPlayer.release();
			bellPlayer = null;
		}

		positionHandler.removeCallbacks(positionUpdater);
		positionHandler.removeCallbacksAndMessages(0);

		lampHandler.removeCallbacks(lampAnimator);
		lampHandler.removeCallbacksAndMessages(0);
		flameHandler.removeCallbacks(flameAnimator);
		flameHandler.removeCallbacksAndMessages(0);

		super.onDestroy();

	}

}
