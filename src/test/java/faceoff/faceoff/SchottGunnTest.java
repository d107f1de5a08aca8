package faceoff.faceoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		return sensors;
	}

	/** The layout that onCreate sets as content: GraphView at index 0, the ad at index 1. */
	static RelativeLayout layout(Activity activity) {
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

	@Test
	public void startsWithStoredSettingsUnderBottomAd() {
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
		assertEquals(layout.getHeight(), ad.getBottom());
		assertTrue(ad.getHeight() > 0);
		assertFalse(sensors.getListeners().isEmpty());
	}
}
