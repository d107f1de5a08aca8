/*
 * Tests the SchottGunn activity under Robolectric. It checks the layout it builds, settings loaded
 * from and saved to the shared preferences named PREFS_NAME, the settings dialog opened by the
 * menu key, key routing, and the sensor listener across pause and resume. The static helpers are
 * shared with GraphViewTest: addSensors must run before an activity is built, and layout and
 * graphView find children by index. Each test builds its own activity with setup, which runs
 * create, start and resume.
 */
package faceoff.faceoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SchottGunnTest {
	private ShadowSensorManager sensors;

	/** Gives the device the accelerometer and orientation sensors that GraphView listens to. */
	static ShadowSensorManager addSensors() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf(
				(SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// addSensor makes getDefaultSensor return this sensor for its type; with no sensors added,
		// there would be nothing to listen to.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		return sensors;
	}

	/** The layout that onCreate sets as content: GraphView at index 0, the ad at index 1. */
	static RelativeLayout layout(Activity activity) {
		// android.R.id.content holds the view passed to setContentView, so its first child is the
		// activity's own layout.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (RelativeLayout) content.getChildAt(0);
	}

	static GraphView graphView(Activity activity) {
		return (GraphView) layout(activity).getChildAt(0);
	}

	@Before
	public void setUp() {
		sensors = addSensors();
	}

	private static boolean press(Activity activity, int keyCode) {
		// Calls onKeyDown directly rather than dispatching, so the result is the activity's own
		// answer about whether it consumed the key.
		return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void startsWithStoredSettingsUnderBottomAd() {
		// Written and committed before the activity is built, so that onCreate reads these values
		// instead of the defaults.
		RuntimeEnvironment.getApplication().getSharedPreferences(SchottGunn.PREFS_NAME, 0).edit()
				.putBoolean("vibrate", false).putBoolean("showBG", false)
				.putInt("sensitivity", 6).putBoolean("lefty", true).commit();

		SchottGunn activity = Robolectric.buildActivity(SchottGunn.class).setup().get();
		RelativeLayout layout = layout(activity);
		GraphView view = graphView(activity);
		AdView ad = (AdView) layout.getChildAt(1);

		assertFalse(view.getVibrate());
		assertFalse(view.getShowBG());
		assertEquals(6, view.getSenseOffset());
		assertTrue(view.getLefty());
		// The ad's bottom edge lies on the layout's bottom edge; its non-zero height comes from
		// the stub AdView measuring the banner size.
		assertEquals(layout.getHeight(), ad.getBottom());
		assertTrue(ad.getHeight() > 0);
		assertFalse(sensors.getListeners().isEmpty());
	}

	@Test
	public void menuKeyOpensSettingsDialogThatChangesTheView() {
		SchottGunn activity = Robolectric.buildActivity(SchottGunn.class).setup().get();
		GraphView view = graphView(activity);
		view.setVibrate(false);

		assertTrue(press(activity, KeyEvent.KEYCODE_MENU));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Face Settings", shadowOf(dialog).getTitle());

		SeekBar bar = dialog.findViewById(R.id.sensitivity);
		// Progress and offset run opposite ways: progress 3 gives an offset of 9, so progress p
		// maps to 12 - p, and the opening 8 matches an offset of 4.
		assertEquals(8, bar.getProgress());
		bar.setProgress(3);
		assertEquals(9, view.getSenseOffset());

		CheckBox background = dialog.findViewById(R.id.showBackground);
		assertTrue(background.isChecked());
		// Each click changes the view at once, before the dialog is closed.
		background.performClick();
		assertFalse(view.getShowBG());

		CheckBox vibrate = dialog.findViewById(R.id.enableVibrate);
		assertFalse(vibrate.isChecked());
		vibrate.performClick();
		assertTrue(view.getVibrate());
		// Turning vibration on gives a 250 ms buzz as feedback.
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());

		view.setSenseOffset(12);
		// OK applies the bar's value again and overwrites the 12 set directly; idle runs the work
		// the click queued on the main looper.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, view.getSenseOffset());
	}

	@Test
	public void volumeKeysAdjustMusicAndOtherKeysGoToTheActivity() {
		SchottGunn activity = Robolectric.buildActivity(SchottGunn.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// 5 leaves room on both sides, so up and down each change the volume by one without
		// reaching a limit.
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// SEARCH is not consumed and must not close the activity.
		assertFalse(press(activity, KeyEvent.KEYCODE_SEARCH));
		assertFalse(activity.isFinishing());
		// With a modern target level, BACK closes the activity on release only if its press was tracked.
		activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM;
		// Both events go through dispatchKeyEvent, not press, so that the down is tracked and the
		// up can act on it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeSwitchTheSensorListener() {
		ActivityController<SchottGunn> controller = Robolectric.buildActivity(SchottGunn.class).setup();
		// Pausing unregisters the listener and resuming registers it again.
		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		assertFalse(sensors.getListeners().isEmpty());
	}

	@Test
	public void stopSavesSettingsThatTheNextStartReads() {
		ActivityController<SchottGunn> controller = Robolectric.buildActivity(SchottGunn.class).setup();
		GraphView view = graphView(controller.get());
		view.setVibrate(false);
		view.setShowBG(false);
		view.setLefty(true);
		// 20 is out of range; the next start reads it back as 12.
		view.setSenseOffset(20);
		// Settings and the firstRun flag are saved on stop, which follows pause as in the real
		// lifecycle.
		controller.pause().stop();

		assertFalse(controller.get().getSharedPreferences(SchottGunn.PREFS_NAME, 0)
				.getBoolean("firstRun", true));
		// A second activity in the same test shares the application, and so reads the preferences
		// the first one wrote.
		GraphView next = graphView(Robolectric.buildActivity(SchottGunn.class).setup().get());
		assertFalse(next.getVibrate());
		assertFalse(next.getShowBG());
		assertTrue(next.getLefty());
		assertEquals(12, next.getSenseOffset());
	}
}
