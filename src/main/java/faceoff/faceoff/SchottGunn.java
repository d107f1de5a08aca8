/*
 * Hosts the face view full screen with a banner ad pinned to the bottom, and keeps its settings in
 * a private preferences file. onCreate reads the stored values into the view, onStop writes the
 * view's current values back under the same keys, and onDestroy releases the ad and the view's
 * sound resources. onPause and onResume turn the view's sensor listening off and on. The menu key
 * opens a settings dialog that changes the view live, and the volume keys adjust the music stream.
 */
package faceoff.faceoff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SchottGunn extends Activity {
	private GraphView mGraphView;
	private SensorManager mSensorManager = null;
	private AudioManager mAudioManager = null;

	private boolean mResumed = false;
	private Menu mMenu;

	private boolean mFirstRun = true;
	public static final String PREFS_NAME = "SchotGunPrefsFile";
	AdView adview;

	/**
	 * Called when activity is first created. Sets up GraphView w/out title bar.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// turn off title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Banner ad view; it is placed in the layout and its ad is requested at the end of
		// onCreate.
		adview = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		// read our preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// setup sensor manager
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// With false passed to the GraphView constructor, the constructor registers the sensor
		// listener at once, so face changes start without a first touch.
		mFirstRun = false;

		// view to render the simulation
		mGraphView = new GraphView(this, mSensorManager, mFirstRun);

		// setup vibrator param
		mGraphView.setVibrate(settings.getBoolean("vibrate", true));

		// setup showBG
		mGraphView.setShowBG(settings.getBoolean("showBG", true));

		// set our sensitivity to what's been stored
		mGraphView.setSenseOffset(settings.getInt("sensitivity", 4));

		// set our lefty dimension
		mGraphView.setLefty(settings.getBoolean("lefty", false));

		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		RelativeLayout layout = new RelativeLayout(this);
		
		//z order
		layout.addView(mGraphView, 0, r);
		
		RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
		//stuff this level with the bottom bar ad
		layouts.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    layout.addView(adview, 1, layouts);
	    setContentView(layout);
	    
	    adview.loadAd(new AdRequest());
	}

	protected void onStart() {
		super.onStart();
		mGraphView.invalidate();
	}

	/**
	 * Pauses the GraphView when the activity goes into the background.
	 */
	protected void onPause() {
		// pause() unregisters the sensor listener and restores the saved keep-screen-on flag
		// before the activity stops running.
		mGraphView.pause();
		super.onPause();
	}

	/**
	 * Called when user returns to the GraphView Activity. (present in
	 * background)
	 */
	protected void onResume() {
		super.onResume();

		// don't do again the very first time
		if (mResumed) {
			mGraphView.resume();
		}
		mResumed = true;
	}

	protected void onStop() {
		super.onStop();

		// write our current preferences out
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Each value is read back from the view, so changes made in the settings dialog are saved.
		editor.putBoolean("firstRun", mGraphView.getFirstRun());
		editor.putBoolean("vibrate", mGraphView.getVibrate());
		editor.putBoolean("showBG", mGraphView.getShowBG());
		editor.putBoolean("lefty", mGraphView.getLefty());
		editor.putInt("sensitivity", mGraphView.getSenseOffset());

		// put other state
		editor.commit();
	}

	/**
	 * Releases the ad and the view's sounds and player when the activity ends.
	 */
	protected void onDestroy() {
		adview.destroy();
		// GraphView.onStop unregisters the sensor listener and releases its SoundPool and
		// MediaPlayer, so the view's sounds cannot be used afterwards.
		mGraphView.onStop();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {		

		// super.onKeyDown runs for every key first; its result is returned only for keys not
		// handled below.
		boolean handled = super.onKeyDown(keyCode, event);
						
		if (event.getAction() == KeyEvent.ACTION_DOWN) {			
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:

			LayoutInflater factory = LayoutInflater.from(SchottGunn.this);
			final View dv = factory.inflate(R.layout.sensedialog, null);
			final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
							
			// The slider is the inverse of the offset: a stored offset of 4 shows progress 8, and
			// higher progress means less acceleration is needed to change the face.
			int sensitivity = 12 - mGraphView.getSenseOffset();
			boolean showBG = mGraphView.getShowBG();
			boolean enableVibrate = mGraphView.getVibrate();
			boolean isLefty = mGraphView.getLefty();
									
			AlertDialog dialog = new AlertDialog.Builder(SchottGunn.this)
				.setTitle("Face Settings").setIcon(R.drawable.icon).setView(dv)
				.setPositiveButton("GET SOME!",	
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SeekBar sb = (SeekBar) dv.findViewById(R.id.sensitivity);
										
							// Reads the slider again on confirm: progress 10 gives 12 - 10 = 2,
							// the smallest offset setSenseOffset allows, and progress 0 gives 12.
							int sense = 12 - sb.getProgress();
										
							mGraphView.setSenseOffset(sense);
								}
							}).create();
			dialog.show();
										
			SeekBar sb = (SeekBar) dv.findViewById(R.id.sensitivity);
			// Progress is set before the change listener is attached, so showing the stored value
			// does not call setSenseOffset.
			sb.setProgress(sensitivity);
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
							// Applies each slider move right away, so the new sensitivity works
							// even if the dialog is dismissed without the button.
							int sensitivity = 12 - seekBar.getProgress();

				                        mGraphView.setSenseOffset(sensitivity);
							}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			CheckBox cbBackground = (CheckBox) dv.findViewById(R.id.showBackground);
			// Set before attaching the listener, so the initial state does not trigger setShowBG.
			cbBackground.setChecked(showBG);
			cbBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mGraphView.setShowBG(isChecked);
					}
				});
				CheckBox cbVibrate = (CheckBox) dv.findViewById(R.id.enableVibrate);

						cbVibrate.setChecked(enableVibrate);
						cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					
					mGraphView.setVibrate(isChecked);
					// A short vibration confirms the setting when it is switched on.
					if (isChecked)
						vibrator.vibrate(250L);
					}
				});
				// Consuming the menu key keeps the default options menu from opening on top of the
				// dialog.
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
					// Adjusts the music stream, which is the stream the view's SoundPool plays on,
					// and shows the system volume UI.
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI);
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
				return true;
			}
		}
		
	// Keys other than menu and volume report what super.onKeyDown returned, so BACK is tracked.
	return handled;
	}
}
