/*
 * Drives GraphView inside a real SchottGunn activity under Robolectric. Each test gets a fresh
 * activity with accelerometer and orientation sensors already added. It feeds fake readings to the
 * registered sensor listeners, then draws the view on a 320 x 480 canvas and reads the shadow
 * canvas description to learn which face drawable was painted. Because jerk waits past the 300 ms
 * gap before each reading, every reading counts as a new step. Other tests cover vibration, touch
 * after the instructions, the sensitivity clamp and the redraw loop.
 */
package faceoff.faceoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GraphViewTest {
	// The canvas's own bitmap, then each bitmap drawn on it
	private static final String CANVAS = "Bitmap (320 x 480)\n";
	/**
	 * The shadow canvas describes each decoded drawable with this prefix, then the drawable name
	 * and where it was drawn.
	 */
	private static final String RES = "Bitmap for resource:faceoff.faceoff:drawable/";

	private ShadowSensorManager sensors;
	private SensorManager manager;
	private ShadowVibrator vibrator;
	private GraphView view;

	@Before
	public void start() {
		// Sensors are added before the activity is built, so the activity finds them during setup,
		// and send's getDefaultSensor returns a real sensor rather than null.
		sensors = SchottGunnTest.addSensors();
		SchottGunn activity = Robolectric.buildActivity(SchottGunn.class).setup().get();
		manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		view = SchottGunnTest.graphView(activity);
	}

	private void send(int type, float... values) {
		// Delivered synchronously to every registered listener, so the view has updated by the
		// time send returns.
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(manager.getDefaultSensor(type), values).build());
	}

	/**
	 * Sends a sideways reading once 300 ms have passed since any step. The legacy SensorListener
	 * gets accelerometer values negated, so x here is what GraphView sees.
	 */
	private void jerk(float x) throws InterruptedException {
		// 310 rather than 300 leaves a margin over the step gap.
		Thread.sleep(310);
		send(Sensor.TYPE_ACCELEROMETER, -x, 0, 0);
	}

	private String drawn() {
		// The size must match CANVAS, which heads every expected description.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	private int face() {
		// Only the first face drawable counts; if none was drawn, assertTrue fails the test.
		Matcher m = Pattern.compile("face(\\d+) at").matcher(drawn());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void sidewaysJerkStepsFacesInCycle() throws InterruptedException {
		// 3.9 is just under the step threshold at the default sensitivity, while 4 in the next
		// step reaches it and vibrates for 250 ms.
		jerk(3.9f);
		assertEquals(1, face());
		assertEquals(0, vibrator.getMilliseconds());

		jerk(4);
		assertEquals(2, face());
		assertEquals(250, vibrator.getMilliseconds());
		// Sent with no sleep, so it falls inside the 300 ms gap after the last step and does not
		// step, even though it is three times the threshold.
		send(Sensor.TYPE_ACCELEROMETER, -12, 0, 0);
		assertEquals(2, face());

		// Lefty reverses the direction, so +4 no longer steps and -4 does.
		view.setLefty(true);
		jerk(4);
		assertEquals(2, face());
		jerk(-4);
		assertEquals(3, face());

		// Eighteen faces, wrapping from 18 back to 1; at 310 ms a step, this loop alone takes
		// about 5.6 s.
		for (int expected : new int[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 1, 2, 3 }) {
			jerk(-4);
			assertEquals(expected, face());
		}
	}

	@Test
	public void tiltCorrectsTheNextJerk() throws InterruptedException {
		jerk(3);
		assertEquals(1, face());
		// A 30 degree roll; the legacy listener sees its sign reversed, so gravity adds 4.9 to x.
		send(Sensor.TYPE_ORIENTATION, 0, 0, 30);
		jerk(3);
		assertEquals(2, face());
	}

	@Test
	public void drawsFaceCentredOverBackgroundOnlyWhenShown() {
		view.setShowBG(true);
		// The background is drawn before the face, so the face ends up on top.
		assertEquals(CANVAS + RES + "myfacebg\n" + RES + "face1 at (60,60)", drawn());
		view.setShowBG(false);
		assertEquals(CANVAS + RES + "face1 at (60,60)", drawn());
	}

	@Test
	public void touchAfterInstructionsOnlyRestartsSensors() {
		view.showInstructions();
		// Showing the instructions unregisters every sensor listener.
		assertTrue(sensors.getListeners().isEmpty());
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		view.onTouchEvent(down);
		assertFalse(sensors.getListeners().isEmpty());

		// The second touch must neither play the shot sound nor vibrate.
		view.onTouchEvent(down);
		// The pool is a private field, so it is read by reflection.
		SoundPool pool = ReflectionHelpers.getField(view, "mSoundPool");
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.shot));
		assertEquals(0, vibrator.getMilliseconds());
	}

	@Test
	public void senseOffsetClampsToTwoThroughTwelve() {
		view.setSenseOffset(1);
		assertEquals(2, view.getSenseOffset());
		view.setSenseOffset(13);
		assertEquals(12, view.getSenseOffset());
	}

	@Test
	public void redrawLoopInvalidatesTheView() throws InterruptedException {
		// The first idle drains work already queued so that clearing the flag starts from a
		// settled state; the sleep gives the loop time to ask for a redraw, which the second idle
		// delivers.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(view).clearWasInvalidated();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(view).wasInvalidated());
	}
}
