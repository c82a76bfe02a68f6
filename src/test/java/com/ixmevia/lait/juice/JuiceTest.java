/*
 * Robolectric tests that launch the app's launcher activity, open the beer screen it starts, and
 * check sounds, ads, animations, layout margins and closing under simulated accelerometer
 * readings. Before each test, device() gives every media source a fixed length and registers an
 * accelerometer. open() then clicks the glass button and builds MyBeer from the intent that click
 * started. tilt() and idle() drive sensor events and the main-looper clock. The fields sensors,
 * controller, beer and preloaded are shared across helpers, and each open() call reassigns the
 * last three, so a test that reopens works on the newest screen.
 */
package com.ixmevia.lait.juice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

// What the app does, run from the manifest's launcher entry.
@RunWith(RobolectricTestRunner.class)
public class JuiceTest {
	SensorManager sensors;
	ActivityController<MyBeer> controller;
	MyBeer beer;
	/**
	 * The interstitial that open() read just before the click, kept so a test can check that this
	 * instance was shown while the field now holds a fresh one.
	 */
	InterstitialAd preloaded;

	@Before
	public void device() {
		// Each data source reports a 60000 ms length and a 0 ms preparation delay, so players are
		// ready at once and keep playing through the shorter idles the tests use.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		// Without this sensor, getDefaultSensor in tilt() would return null and the screen would
		// have no accelerometer to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * The launcher component comes from the manifest rather than a named class; the cast fails if
	 * the launcher is not MainActivity, and setup() runs create, start, resume and visible.
	 */
	MainActivity start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixmevia.lait.juice");
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
	}

	// Taps the glass button and sets up the screen it starts; unless its frames are paused, the pour ends there.
	void open(boolean pausePour) throws Exception {
		MainActivity main = start();
		// This must be read before the click, because the pour shows this ad and a new instance
		// then replaces the static field.
		preloaded = fullScreenAd();
		main.findViewById(R.id.button1).performClick();
		// This has to be set before setup() below, so frames the beer screen starts while being
		// created are already held or released.
		ShadowChoreographer.setPaused(pausePour);
		// getNextStartedActivity pops the intent recorded by the click, so it is the one MyBeer
		// was started with.
		controller = Robolectric.buildActivity(MyBeer.class, shadowOf(main).getNextStartedActivity()).setup();
		beer = controller.get();
	}

	/**
	 * Values are in m/s² on x, y and z; for example (-9.8, 0, 0) puts gravity along negative x,
	 * which the tests expect to turn the glass to -70 degrees.
	 */
	void tilt(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build());
	}

	static void idle(long millis) {
		// Advances the paused main-looper clock and runs every task posted to fall due within that
		// window, including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static InterstitialAd fullScreenAd() throws Exception {
		// Reads Utils' private static field by reflection; get(null) works because the field is
		// static, and renaming it makes this throw NoSuchFieldException.
		Field field = Utils.class.getDeclaredField("interstitial");
		field.setAccessible(true);
		return (InterstitialAd) field.get(null);
	}

	// An animation's matrix at the given time; one not yet run starts at 0, and before its start it shows its first frame.
	static float[] frame(Animation animation, long millis) {
		Transformation t = new Transformation();
		// Sizes of 100 for the view and its parent are passed only so relative values resolve
		// before getTransformation is called.
		animation.initialize(100, 100, 100, 100);
		animation.getTransformation(0, t);
		animation.getTransformation(millis, t);
		float[] values = new float[9];
		// The nine values are the 3x3 matrix in row order, indexed by the Matrix constants such as
		// MTRANS_Y and MSKEW_Y.
		t.getMatrix().getValues(values);
		return values;
	}

	static double degrees(Animation rotation) {
		float[] m = frame(rotation, rotation.getDuration());
		// A rotation by θ puts sin θ in MSKEW_Y and cos θ in MSCALE_X, so atan2 returns θ; at 70°,
		// that is atan2(0.940, 0.342), which gives 70.
		return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
	}

	int topMargin(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
	}

	@Test
	public void startShowsTitleGlassAndBannerAndPreloadsFullScreenAd() throws Exception {
		MainActivity main = start();
		assertEquals("LOKICOLA.TTF", shadowOf(main.app_name.getTypeface()).getFontDescription().getFamilyName());
		assertTrue(main.findViewById(R.id.startAppBanner2) instanceof AdView);
		assertTrue(fullScreenAd().isLoaded());
	}

	@Test
	public void glassButtonRecordsLayoutSizeAndOpensBeer() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.button1).performClick();
		// The click copies the layout's measured size into MainActivity's static width and height.
		assertEquals(main.layout.getWidth(), MainActivity.width);
		assertEquals(main.layout.getHeight(), MainActivity.height);
		assertEquals(MyBeer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backShowsFullScreenAdThenExitDialogThatNoCancels() throws Exception {
		MainActivity main = start();
		InterstitialAd shown = fullScreenAd();
		main.onBackPressed();
		assertFalse(shown.isLoaded());
		assertTrue(fullScreenAd().isLoaded());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.Exit_Prompt), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling for zero time runs the dismissal the negative button posted to the looper.
		idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pourSlidesGlassUpWithSoundAndAdThenBubbles() throws Exception {
		open(true);
		assertFalse(preloaded.isLoaded());
		assertTrue(fullScreenAd().isLoaded());
		assertEquals(View.INVISIBLE, beer.brokenScreen.getVisibility());
		assertTrue(((AnimationDrawable) beer.foamView.getDrawable()).isRunning());
		Animation slide = beer.imageView.getAnimation();
		assertSame(slide, beer.foamView.getAnimation());
		assertEquals(5000, slide.getDuration());
		assertTrue(beer.pourSound.isPlaying());
		assertFalse(beer.pourAgainSound.isPlaying());
		// One second into the pour, the second pour sound is playing but no background has been
		// set yet.
		idle(1000);
		assertTrue(beer.pourAgainSound.isPlaying());
		assertNull(beer.rout.getBackground());
		// Releasing frames lets the 5000 ms slide run to its end, after which the bubbles
		// background is set.
		ShadowChoreographer.setPaused(false);
		idle(5000);
		assertEquals(R.drawable.bubbles, shadowOf(beer.rout.getBackground()).getCreatedFromResId());
		// At time 0 the slide translates down by the full recorded screen height, so the glass
		// starts below the screen.
		assertEquals(MainActivity.height, frame(slide, 0)[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void tiltDrinksWithFillSoundThenBurpsAndCloses() throws Exception {
		open(false);
		MediaPlayer fill = beer.fillSound;
		tilt(-9.8f, 0, 0);
		assertTrue(fill.isPlaying());
		assertTrue(fill.isLooping());
		// After 3500 ms with no sip, the fill player is released, the burp plays and the screen
		// closes.
		idle(3500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(fill).getState());
		assertTrue(beer.burpSound.isPlaying());
		assertTrue(beer.isFinishing());
		// A reading after closing, followed by destruction, still leaves the burp playing.
		tilt(0, 9.8f, 0);
		controller.pause().stop().destroy();
		assertTrue(beer.burpSound.isPlaying());
	}

	@Test
	public void tiltTurnsGlassLeftOrRightOnlyOncePoured() throws Exception {
		open(false);
		tilt(-9.8f, 0, 0);
		assertEquals(-70, degrees(beer.imageView.getAnimation()), 0.01);
		assertSame(beer.rotation, beer.foamView.getAnimation());

		// Reopening replaces controller and beer, so the assertions below concern the new screen
		// only.
		open(false);
		tilt(9.8f, 0, 0);
		assertEquals(70, degrees(beer.imageView.getAnimation()), 0.01);
		idle(3500);
		assertTrue(beer.isFinishing());

		// With the pour frames held, tilting neither plays the fill sound nor creates a rotation.
		open(true);
		tilt(-9.8f, 0, 0);
		assertFalse(beer.fillSound.isPlaying());
		assertNull(beer.rotation);
	}

	@Test
	public void sipCancelsCloseAndLowersBeerTwiceOnly() throws Exception {
		open(false);
		tilt(-9.8f, 0, 0);
		tilt(0, 9.8f, 0);
		// The first sip sets the margins to 600 and 350, stops the fill sound and cancels the
		// pending close.
		assertEquals(600, topMargin(beer.imageView));
		assertEquals(350, topMargin(beer.foamView));
		assertFalse(beer.fillSound.isPlaying());
		idle(3500);
		assertFalse(beer.isFinishing());

		tilt(9.8f, 0, 0);
		assertTrue(beer.fillSound.isPlaying());
		tilt(0, 9.8f, 0);
		// A second sip moves each margin down by another 200.
		assertEquals(800, topMargin(beer.imageView));
		assertEquals(550, topMargin(beer.foamView));

		tilt(-9.8f, 0, 0);
		tilt(0, 9.8f, 0);
		// A third sip changes nothing, so the fill sound keeps playing and the close falls due
		// again.
		assertEquals(800, topMargin(beer.imageView));
		assertTrue(beer.fillSound.isPlaying());
		idle(3500);
		assertTrue(beer.isFinishing());
	}

	@Test
	public void shakeBreaksScreenWithBlastThenPowerAndCloses() throws Exception {
		open(false);
		ShadowChoreographer.setPaused(true);
		MediaPlayer power = beer.powerSound;
		// A z reading of 30 is about three times gravity, which is taken as a shake.
		tilt(0, 0, 30);
		assertEquals(View.VISIBLE, beer.brokenScreen.getVisibility());
		assertTrue(beer.blastSound.isPlaying());
		assertFalse(power.isPlaying());
		idle(500);
		assertTrue(power.isPlaying());
		assertFalse(beer.isFinishing());
		// The close comes 4500 ms after the shake, not with the power sound at 500 ms.
		idle(4000);
		assertTrue(beer.isFinishing());
		// Players are captured before destruction so their final states can still be read once the
		// fields are released.
		MediaPlayer[] sounds = { beer.pourAgainSound, beer.pourSound, beer.blastSound, beer.fillSound, beer.burpSound };
		controller.pause().stop().destroy();
		idle(60000);
		for (MediaPlayer sound : sounds) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		}
	}

	@Test
	public void levelShowsBigImage() throws Exception {
		open(false);
		tilt(0, 0, 9.8f);
		assertEquals(R.drawable.big_img, shadowOf(beer.imageView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pauseStopsListeningAndBackReleasesSoundsAndCloses() throws Exception {
		open(false);
		controller.pause();
		// Pausing unregisters the screen as a sensor listener and resuming registers it again.
		assertFalse(shadowOf(sensors).hasListener(beer));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(beer));
		MediaPlayer[] sounds = { beer.pourAgainSound, beer.pourSound, beer.blastSound, beer.powerSound, beer.fillSound, beer.burpSound };
		beer.onBackPressed();
		for (MediaPlayer sound : sounds) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		}
		assertTrue(beer.isFinishing());
		// The screen is still registered, so this reading reaches it after its players were
		// released, and the test passes only if that does not throw.
		tilt(9.8f, 0, 0);
	}
}
