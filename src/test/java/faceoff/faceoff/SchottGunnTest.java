package faceoff.faceoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SchottGunnTest {
	private ShadowSensorManager sensors;

	@Before
	public void addSensors() {
		Context context = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	@Test
	public void startsWithStoredSettingsUnderBottomAd() {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(SchottGunn.PREFS_NAME, 0).edit()
				.putBoolean("vibrate", false).putBoolean("showBG", false)
				.putInt("sensitivity", 6).putBoolean("lefty", true).commit();

		ActivityController<SchottGunn> controller = Robolectric.buildActivity(SchottGunn.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		GraphView view = (GraphView) layout.getChildAt(0);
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
