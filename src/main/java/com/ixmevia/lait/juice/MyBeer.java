/*
 * A drinking game driven by the accelerometer. onCreate slides the glass and foam up by
 * MainActivity.height over 5 s while the pour sounds play; when that slide ends, pouring becomes
 * false and tilts start to count. A sideways tilt rotates the glass, loops the fill sound and
 * schedules a finish with a burp after 3.5 s. Tilting upright before then cancels that finish and
 * moves the glass lower, at most twice, tracked by sip and canPour. A strong shake shows the
 * broken screen, slides the glass down and finishes after 4.5 s.
 */
package com.ixmevia.lait.juice;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MyBeer extends Activity implements SensorEventListener {
	Handler handler1 = new Handler();
	Handler handler2 = new Handler();
	ImageView imageView, foamView, brokenScreen;
	RelativeLayout rout;
	Runnable runnable1;
	Runnable runnable2;
	static int counter = 0;
	/**
	 * True when a sideways tilt may start a pour. It is set false once a pour's finish is
	 * scheduled, and back to true when a sip cancels it.
	 */
	private Boolean canPour = true;
	/**
	 * True during the entry slide; it is set false in onAnimationEnd, and tilt handling is skipped
	 * until then.
	 */
	private Boolean pouring = true;
	MediaPlayer pourAgainSound, pourSound, blastSound, powerSound, fillSound, burpSound;
	AnimationDrawable myAnimationDrawable;
	int h, w;

	Animation mAnimation, rotation;
	private SensorManager sensorMan;
	/**
	 * Counts sips: 1, then 2, then 3. At 3 neither sip branch matches, so an upright tilt no
	 * longer cancels a pour.
	 */
	int sip = 1;
	private Sensor accelerometer;

	/**
	 * Smoothed change in acceleration magnitude, compared with 10 to detect a shake. The current
	 * and last values start at gravity, so the first reading of a resting phone gives a delta near
	 * zero.
	 */
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;

	@Override
	public void onBackPressed() {
		// Super finishes the screen; each player is then stopped, released and nulled so
		// onDestroy's null check skips it.
		super.onBackPressed();
		sensorMan.unregisterListener(this);
		if (pourAgainSound != null) {
			pourAgainSound.stop();
			pourAgainSound.release();
			pourAgainSound = null;
		}

		if (pourSound != null) {
			pourSound.stop();
			pourSound.release();
			pourSound = null;
		}

		if (blastSound != null) {
			blastSound.stop();
			blastSound.release();
			blastSound = null;
		}

		if (powerSound != null) {
			powerSound.stop();
			powerSound.release();
			powerSound = null;
		}

		if (fillSound != null) {
			fillSound.stop();
			fillSound.release();
			fillSound = null;
		}

		if (burpSound != null) {
			burpSound.stop();
			burpSound.release();
			burpSound = null;
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.showFullScreenAd(this);
		setContentView(R.layout.activity_beer);

		imageView = (ImageView) findViewById(R.id.imageView);
		foamView = (ImageView) findViewById(R.id.foam);
		brokenScreen = (ImageView) findViewById(R.id.broke);
		rout = (RelativeLayout) findViewById(R.id.rlout);

		brokenScreen.setVisibility(View.INVISIBLE);
		// Two players of the same pour clip let one start now and the other one second later, so
		// they overlap.
		pourAgainSound = MediaPlayer.create(MyBeer.this, R.raw.pour);
		pourSound = MediaPlayer.create(MyBeer.this, R.raw.pour);
		blastSound = MediaPlayer.create(MyBeer.this, R.raw.blast);
		powerSound = MediaPlayer.create(MyBeer.this, R.raw.power);
		fillSound = MediaPlayer.create(MyBeer.this, R.raw.fill);
		burpSound = MediaPlayer.create(MyBeer.this, R.raw.burp);

		// Looping keeps it playing for the whole pour until a sip pauses it or the pour's runnable
		// stops it.
		fillSound.setLooping(true);

		h = MainActivity.height;
		w = MainActivity.width;

		// The views start h pixels below their place and slide up to it; with a height of 1200 the
		// glass begins 1200 px down and rises over 5000 ms.
		mAnimation = new TranslateAnimation(0, 0, h, 0);
		mAnimation.setDuration(5000);

		imageView.setAnimation(mAnimation);
		foamView.setAnimation(mAnimation);

		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onAnimationEnd(Animation arg0) {
				rout.setBackgroundResource(R.drawable.bubbles);
				pouring = false;

			}

		});

		myAnimationDrawable = (AnimationDrawable) foamView.getDrawable();
		myAnimationDrawable.start();

		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);

		accelerometer = sensorMan
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		new Handler().postDelayed(new Runnable() {

			// Using handler with postDelayed called
			// runnable run method

			@Override
			public void run() {
				try {
					pourAgainSound.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1 * 1000);

		pourSound.start();

	}

	protected void onPause() {
		super.onPause();
		sensorMan.unregisterListener(this);
		counter = 0;
	}

	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so readings arrive only while the screen is in
		// the foreground.
		sensorMan.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	// Releases the sounds left when the screen closes; one still playing through, such as the burp, is released at its end.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MediaPlayer player : new MediaPlayer[] { pourAgainSound, pourSound, blastSound, powerSound, fillSound, burpSound }) {
			if (player != null && player.isPlaying() && !player.isLooping()) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
			} else if (player != null) {
				player.release();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	private float[] mGravity;

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			mGravity = event.values.clone();

			// Shake detection

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector, about 9.8 for a phone at rest.
			mAccelCurrent = FloatMath.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Decays the old value by 0.9 and adds the change: at rest it drifts toward zero,
			// while a jump in magnitude from 9.8 to 22 adds 12.2 and crosses the threshold.
			mAccel = mAccel * 0.9f + delta;

			Log.i("value of sensor is", "" + mAccel);

			// This check ignores pouring, canPour and sip, so a shake counts in every phase.
			if (mAccel > 10) {

				brokenScreen.setVisibility(View.VISIBLE);
				blastSound.start();

				h = MainActivity.height;
				w = MainActivity.width;

				// Reverses the entry slide, moving the views from their place down by h pixels
				// over 5000 ms.
				mAnimation = new TranslateAnimation(0, 0, 0, h);
				mAnimation.setDuration(5000);
				imageView.setAnimation(mAnimation);
				foamView.setAnimation(mAnimation);

				new Handler().postDelayed(new Runnable() {

					// Using handler with postDelayed called runnable run method
					@Override
					public void run() {
						try {
							powerSound.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1 * 500);

				// At 4500 ms, shortly before the 5000 ms slide ends, the power sound is released
				// and the screen closes; errors are only printed.
				new Handler().postDelayed(new Runnable() {

					// Using handler with postDelayed called runnable run
					// method

					@Override
					public void run() {
						try {
							powerSound.stop();
							powerSound.release();
							powerSound = null;
                      finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1 * 4500);
			}

			// More tilt along x than y means the phone is on its side, which pours; otherwise the
			// upright branch may take a sip.
			if (Math.abs(x) > Math.abs(y)) {
				if (pouring == false) {

					if (x < 0 && canPour == true) {
						// Fill the beer

						fillSound.start();

						imageView.clearAnimation();
						foamView.clearAnimation();

						// Turns 70 degrees counter-clockwise about the view's top right corner;
						// the x > 0 case turns the other way about the top left corner.
						rotation = new RotateAnimation(0, -70,
								Animation.RELATIVE_TO_SELF, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.0F);

						rotation.setDuration(4000);

						foamView.setAnimation(rotation);
						imageView.setAnimation(rotation);

						// Kept in a field so a sip can remove it from handler1 before its 3500 ms
						// delay runs out; when it runs, it ends the round with the burp.
						runnable1 = new Runnable() {

							// Using handler with postDelayed called
							// runnable run method
							@Override
							public void run() {
								try {

									if (fillSound != null) {
										fillSound.stop();
										fillSound.release();
										fillSound = null;
									}
									sensorMan.unregisterListener(MyBeer.this);

									burpSound.start();

									finish();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						handler1.postDelayed(runnable1, 3500);
						// Blocks further sideways readings from restarting the pour while one is
						// pending.
						canPour = false;
					}

					if (x > 0 && canPour == true) {
						// Fill the beer

						fillSound.start();

						imageView.clearAnimation();
						foamView.clearAnimation();

						rotation = new RotateAnimation(0, 70,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0F);

						rotation.setDuration(4000);

						foamView.setAnimation(rotation);
						imageView.setAnimation(rotation);

						runnable2 = new Runnable() {

							// Using handler with postDelayed called
							// runnable run method

							@Override
							public void run() {
								try {

									if (fillSound != null) {
										fillSound.stop();
										fillSound.release();
										fillSound = null;
									}
									sensorMan.unregisterListener(MyBeer.this);

									burpSound.start();

									finish();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						handler2.postDelayed(runnable2, 3500);
						canPour = false;
					}

				}
			} else {
				if (pouring == false) {
					if (y > 0) {

						if (sip == 1) {
							// A sip only acts while a pour is pending. It cancels both scheduled
							// finishes, since either side may have been used, and moves the glass
							// and foam down by setting top margins in pixels: 600 and 350 here,
							// 800 and 550 on the second sip.
							if (canPour != true) {
								imageView.clearAnimation();
								foamView.clearAnimation();

								handler1.removeCallbacks(runnable1);
								handler2.removeCallbacks(runnable2);

								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
										.getLayoutParams();
								params.setMargins(0, 600, 0, 0);
								imageView.setLayoutParams(params);

								RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) foamView
										.getLayoutParams();
								params1.setMargins(0, 350, 0, 0);
								foamView.setLayoutParams(params1);

								// Pausing instead of stopping lets the next sideways tilt start
								// the fill loop again.
								fillSound.pause();
								canPour = true;
								sip = 2;

							}
						}

						else if (sip == 2) {
							if (canPour != true) {
								imageView.clearAnimation();
								foamView.clearAnimation();

								handler1.removeCallbacks(runnable1);
								handler2.removeCallbacks(runnable2);

								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
										.getLayoutParams();
								params.setMargins(0, 800, 0, 0);
								imageView.setLayoutParams(params);

								RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) foamView
										.getLayoutParams();
								params1.setMargins(0, 550, 0, 0);
								foamView.setLayoutParams(params1);
								fillSound.pause();
								canPour = true;
								sip = 3;
							}

						}
					}

				}
			}

			// Both x and y within 2 of zero means the phone lies roughly flat; the glass image is
			// then set to big_img.
			if (x > -2 && x < 2 && y > -2 && y < 2) {
				imageView.setImageResource(R.drawable.big_img);
			}
		}
	}
}
