package faceoff.faceoff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;
import java.util.Vector;

/**
 * Full-screen view that shows one of 18 faces and steps to the next when the device is jerked
 * sideways. Touch plays a shot only from STATE_PUMP2.
 */
public class GraphView extends View implements Runnable {
	private float mHeight;

	private int mWidth;

	// Flag to hold the state of the light
	private int lightState = STATE_OFF;

	// bitmaps for the face images
	private Bitmap mFace1;
	private Bitmap mFace2;
	private Bitmap mFace3;
	private Bitmap mFace4;
	private Bitmap mFace5;
	private Bitmap mFace6;
	private Bitmap mFace7;
	private Bitmap mFace8;
	private Bitmap mFace9;
	private Bitmap mFace10;
	private Bitmap mFace11;
	private Bitmap mFace12;
	private Bitmap mFace13;
	private Bitmap mFace14;
	private Bitmap mFace15;
	private Bitmap mFace16;
	private Bitmap mFace17;
	private Bitmap mFace18;
	private int facenum = 0;

	// Bitmap holding the screen image
	private Bitmap mBitmap;

	// Bitmap for custom game background
	private Bitmap mbg;

	
	// Paint to draw the lines on screen.
	private Paint mPaint = new Paint();

	private Canvas mCanvas = new Canvas();

	private boolean mTouched = false;

	private SoundPool mSoundPool;
	private int mPump1;
	private int mPump2;
	private int mShot;

	private MediaPlayer mMP = new MediaPlayer();

	// number of acceleration samples kept
	public static final int NUM_SAMPLES = 2;

	// for our accelerometer listener
	private SensorManager mSensorManager = null;

	private boolean mLefty = true;

	private Thread mThread = null;
	private boolean mPaused = false;
	// Used to hold current position of music
	private int mMusicPosition = 0;

	// wake lock for the screen
	private PowerManager.WakeLock mWakeLock = null;

	// do we keep the screen on?
	private boolean mKeepScreenOn = true;

	// do we loop along the bitStrings
	private boolean mLoopStrings = true;
	
	// our sensitivity (i.e. how much acceleration we need to change the face)
	private int mSenseOffset = 4;

	// Gun x,y locations
	private int mGunX = 100;
	private int mGunY = 2;

	// which frame of our pump bitmap we're on
	private int mPumpOffset = 0;

	// state machine for viewer
	public static final int STATE_IDLE = 0;
	public static final int STATE_PUMP1 = 1;
	public static final int STATE_PUMP2 = 2;
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	private int mState = STATE_OFF;

	// are we running for the first time
	private boolean mFirstRun = true;

	// do we vibrate on pump
	private boolean mVibrate = false;
	private Vibrator mVibrator;

	// do we draw the background image
	private boolean mShowBG = true;
	private boolean mShowInstructions = false;

	// filtered gravity vector
	private float[] mGravity = { 0.0f, 0.0f };
	private long mLastTime = System.currentTimeMillis();

	public static final float PI_OVER_180 = (float) (Math.PI / 180);

	// tag for the wake lock
	public static final String APP_NAME = "SchotGun";

	private Vector<Float> mAccelerations = new Vector<Float>();

	Context mContext;

	/**
	 * Handler used to redraw the the screen
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// redraw the screen
			invalidate();
		}
	};

	// Holds the bitmap images for the game pump
	private Bitmap mPump;

	private Bitmap mGun;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// This is created on every size change. onDraw skips drawing until it exists, and
		// drawScene relies on the bitmaps decoded below.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		mCanvas.setBitmap(mBitmap);
		
					
		// width of our canvas
		mWidth = w;

		// height of our canvas
		mHeight = h;

		// initialize
		mbg = BitmapFactory.decodeResource(getResources(), R.drawable.myfacebg);
		mFace1 = BitmapFactory.decodeResource(getResources(), R.drawable.face1);
		mFace2 = BitmapFactory.decodeResource(getResources(), R.drawable.face2);
		mFace3 = BitmapFactory.decodeResource(getResources(), R.drawable.face3);
		mFace4 = BitmapFactory.decodeResource(getResources(), R.drawable.face4);
		mFace5 = BitmapFactory.decodeResource(getResources(), R.drawable.face5);
		mFace6 = BitmapFactory.decodeResource(getResources(), R.drawable.face6);
		mFace7 = BitmapFactory.decodeResource(getResources(), R.drawable.face7);
		mFace8 = BitmapFactory.decodeResource(getResources(), R.drawable.face8);
		mFace9 = BitmapFactory.decodeResource(getResources(), R.drawable.face9);
		mFace10 = BitmapFactory.decodeResource(getResources(), R.drawable.face10);
		mFace11 = BitmapFactory.decodeResource(getResources(), R.drawable.face11);
		mFace12 = BitmapFactory.decodeResource(getResources(), R.drawable.face12);
		mFace13 = BitmapFactory.decodeResource(getResources(), R.drawable.face13);
		mFace14 = BitmapFactory.decodeResource(getResources(), R.drawable.face14);
		mFace15 = BitmapFactory.decodeResource(getResources(), R.drawable.face15);
		mFace16 = BitmapFactory.decodeResource(getResources(), R.drawable.face16);
		mFace17 = BitmapFactory.decodeResource(getResources(), R.drawable.face17);
		mFace18 = BitmapFactory.decodeResource(getResources(), R.drawable.face18);

		// Sounds are loaded again into the same pool on every size change.
		initSounds();

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Draws the current face
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (mBitmap != null) {
				drawScene(canvas);
			}
		}
	}

	public void onStop() {
		mSensorManager.unregisterListener(mListener);
		
		// The pool is created only in the constructor.
		mSoundPool.release();
		mMP.release();
		// Since we are stopping; return mPaused to initial state
		mPaused = true;
		setKeepScreenOn(mKeepScreenOn);
	}

	/**
	 * Requests a redraw every 20 ms, about 50 per second. The request goes through the handler so
	 * invalidate() runs on the thread that built the view.
	 */
	public void run() {
		while (true) {

			handler.sendEmptyMessage(0);

			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// The first touch after first run or instructions only dismisses them and starts
			// sensor updates. It never fires a shot.
			if (mFirstRun || mShowInstructions) {
				mFirstRun = false;
				mShowInstructions = false;
				mSensorManager.registerListener(mListener,
						SensorManager.SENSOR_ACCELEROMETER
								| SensorManager.SENSOR_ORIENTATION,
						SensorManager.SENSOR_DELAY_GAME);
				invalidate();
			} else {
				if (mState == STATE_PUMP2) {
					Random rand = new Random();
					// Playback rate varies between 0.85 and 1.10 on each shot.
					float pitch = rand.nextFloat() * 0.25F + 0.85F;
					mSoundPool.play(mShot, 1.0F, 1.0F, 0, 0, pitch);
					if (mVibrate) {
						mVibrator.vibrate(250L);
					}

					mState = STATE_IDLE;
					invalidate();
				}
			}
		}

		return true;
	}

	private void drawScene(Canvas canvas) {

		// center the face on top of screen
		int x = (canvas.getWidth() - mFace1.getWidth()) / 2;

		// draw background
		if (mShowBG){
			canvas.drawBitmap(mbg, 0, 0, mPaint);
		}
		switch (facenum) {
		case 0:
			canvas.drawBitmap(mFace1, x, 60, mPaint);
			break;
		case 1:
			canvas.drawBitmap(mFace2, x, 60, mPaint);
			break;
		case 2:
			canvas.drawBitmap(mFace3, x, 60, mPaint);
			break;
		case 3:
			canvas.drawBitmap(mFace4, x, 60, mPaint);
			break;
		case 4:
			canvas.drawBitmap(mFace5, x, 60, mPaint);
			break;
		case 5:
			canvas.drawBitmap(mFace6, x, 60, mPaint);
			break;
		case 6:
			canvas.drawBitmap(mFace7, x, 60, mPaint);
			break;
		case 7:
			canvas.drawBitmap(mFace8, x, 60, mPaint);
			break;
		case 8:
			canvas.drawBitmap(mFace9, x, 60, mPaint);
			break;
		case 9:
			canvas.drawBitmap(mFace10, x, 60, mPaint);
			break;
		case 10:
			canvas.drawBitmap(mFace11, x, 60, mPaint);
			break;
		case 11:
			canvas.drawBitmap(mFace12, x, 60, mPaint);
			break;
		case 12:
			canvas.drawBitmap(mFace13, x, 60, mPaint);
			break;
		case 13:
			canvas.drawBitmap(mFace14, x, 60, mPaint);
			break;
		case 14:
			canvas.drawBitmap(mFace15, x, 60, mPaint);
			break;
		case 15:
			canvas.drawBitmap(mFace16, x, 60, mPaint);
			break;
		case 16:
			canvas.drawBitmap(mFace17, x, 60, mPaint);
			break;
		case 17:
			canvas.drawBitmap(mFace18, x, 60, mPaint);
			break;
		default:
			// An out-of-range index draws no face and restarts at 0.
			facenum = 0;
			break;
		}
	}

	private final SensorListener mListener = new SensorListener() {
		/**
		 * Switches to the next face when the accelerometer reports a strong
		 * enough movement; orientation readings update the gravity vector.
		 */
		public void onSensorChanged(int sensor, float[] values) {
			// get time difference since the last face change
			long dT = System.currentTimeMillis() - mLastTime;

			// Accelerometer events within 200 ms of the last face change are dropped. They fall to
			// the orientation branch, which ignores them.
			if (dT >= 200 && sensor == SensorManager.SENSOR_ACCELEROMETER) {
				// The gravity estimate from the orientation sensor is added to the raw x and y
				// before any test. The values array is changed in place.
				values[0] = values[0] + mGravity[0];
				values[1] = values[1] + mGravity[1];

				// if we are lefty, we reverse x values
				if (mLefty) {
					values[0] = -values[0];
				}

				// Only y feeds the sample history. A face change also needs 300 ms since the last
				// one and a corrected x of at least mSenseOffset, which is 4 by default.
				updateAccelReadings(values[1]);

				// only start probing after 300 ms
				if (dT >= 300 && (values[0] >= mSenseOffset)) {
					if (mVibrate) {
						mVibrator.vibrate(250L);
					}

					mState = STATE_IDLE;
					if (lightState == STATE_OFF) {
						lightState = STATE_ON;
					} else {
						lightState = STATE_OFF;
					}
					// After face 18 the index wraps back to face 1.
					facenum = (facenum + 1) % 18;
					invalidate();
					// Restarting the timer here is what spaces face changes at least 300 ms apart.
					mLastTime = System.currentTimeMillis();
				}
			} else if (sensor == SensorManager.SENSOR_ORIENTATION) {
				// Orientation values are in degrees and are converted to radians here. At a 30
				// degree tilt sin gives 0.5, so the component is about -4.9.
				float tiltX = values[2] * PI_OVER_180;
				float tiltY = values[1] * PI_OVER_180;
				mGravity[0] = -(float) (SensorManager.GRAVITY_EARTH * Math
						.sin(tiltX));
				mGravity[1] = -(float) (SensorManager.GRAVITY_EARTH * Math
						.sin(tiltY));
			}
		}

		public void onAccuracyChanged(int sensor, int accuracy) {
		}
	};

	/**
	 * setter for mLefty setting
	 * 
	 * @param lefty
	 */
	public void setLefty(boolean lefty) {
		mLefty = lefty;
		invalidate();
	}

	/**
	 * getter for mLefty setting
	 * 
	 * @return current mLefty setting
	 */
	public boolean getLefty() {
		return mLefty;
	}

	/**
	 * setter for mLoopStrings
	 * 
	 * @param loop
	 */
	public void setLoopStrings(boolean loop) {
		mLoopStrings = loop;
	}

	/**
	 * getter for mLoopStrings
	 * 
	 * @return current value for mLoopStrings
	 */
	public boolean getLoopStrings() {
		return mLoopStrings;
	}

	/**
	 * setter for mSenseOffset
	 * 
	 * @param senseOffset
	 */
	public void setSenseOffset(int senseOffset) {
		// check bounds
		if (senseOffset < 2) {
			senseOffset = 2;
		} else if (senseOffset > 12) {
			senseOffset = 12;
		}
		// Clamped to 2..12. A lower value lets a weaker movement change the face.
		mSenseOffset = senseOffset;
	}

	/**
	 * getter for mSenseOffset
	 * 
	 * @return current setting
	 */
	public int getSenseOffset() {
		return mSenseOffset;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param sm
	 * @param firstRun 
	 */
	public GraphView(Context context, SensorManager sm, boolean firstRun) {
		super(context);
		mContext = context;

		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setFilterBitmap(true);

		mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, APP_NAME);
		// This is read before setKeepScreenOn(true) below, so pause() and onStop() restore the
		// earlier setting.
		mKeepScreenOn = getKeepScreenOn();

		mSensorManager = sm;

		// Up to 5 sounds play at once on the music stream, the stream the activity's volume keys
		// adjust.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		setKeepScreenOn(true);

		mThread = new Thread(this);
		mThread.start();

		mFirstRun = firstRun;
		if (!mFirstRun) {
			// Registers at once when this is not the first run, at SENSOR_DELAY_FASTEST. resume()
			// and touch register at SENSOR_DELAY_GAME.
			mSensorManager.registerListener(mListener,
					SensorManager.SENSOR_ACCELEROMETER
							| SensorManager.SENSOR_ORIENTATION,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	public void pause() {
		mPaused = true;

		// do we keep screen on when appropriate?
		setKeepScreenOn(mKeepScreenOn);

		mSensorManager.unregisterListener(mListener);
	}

	public void resume() {
		mPaused = false;
		setKeepScreenOn(true);

		mSensorManager.registerListener(mListener,
				SensorManager.SENSOR_ACCELEROMETER
						| SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_GAME);
	}

	private void initSounds() {
		mPump1 = mSoundPool.load(getContext(), R.raw.pump1, 0);
		mPump2 = mSoundPool.load(getContext(), R.raw.pump2, 0);
		mShot = mSoundPool.load(getContext(), R.raw.shot, 0);
	}

	/**
	 * Setter for mFirstRun
	 * 
	 * @param firstRun
	 */
	public void setFirstRun(boolean firstRun) {
		mFirstRun = firstRun;
		// Returning to first run stops sensor input until the next touch registers the listener
		// again.
		if (mFirstRun) {
			mSensorManager.unregisterListener(mListener);
			mPumpOffset = 0;
			invalidate();
		}
	}

	/**
	 * Getter for mFirstRun
	 */
	public boolean getFirstRun() {
		return mFirstRun;
	}

	/**
	 * Causes showing of instructions if user asks
	 */
	public void showInstructions() {
		// Sensor input stays off while instructions show. The next touch restarts it.
		mSensorManager.unregisterListener(mListener);
		mPumpOffset = 0;
		mShowInstructions = true;
		invalidate();
	}

	/**
	 * Getter for vibrate value
	 * 
	 * @return
	 */
	public boolean getVibrate() {
		return mVibrate;
	}

	/**
	 * Setter for vibrate value
	 * 
	 * @param vibrate
	 */
	public void setVibrate(boolean vibrate) {
		mVibrate = vibrate;
	}

	/**
	 * Getter for showBG value
	 * 
	 * @return
	 */
	public boolean getShowBG() {
		return mShowBG;
	}

	/**
	 * Setter for showBG value
	 * 
	 * @param showBG
	 */
	public void setShowBG(boolean showBG) {
		mShowBG = showBG;
		invalidate();
	}

	// helper function to update our acceleration readings
	private float updateAccelReadings(float reading) {
		// Keeps at most NUM_SAMPLES readings, dropping the oldest first.
		if (mAccelerations.size() == NUM_SAMPLES) {
			mAccelerations.removeElementAt(0);
		}
		mAccelerations.add(reading);

		if (mAccelerations.size() >= 2) {
			float sum = 0;
			for (int i = 0; i < mAccelerations.size(); i++) {
				sum = sum + mAccelerations.get(i);
			}
			// For example, readings 3 and 6 sum to 9, and dividing by NUM_SAMPLES + 1 = 3 gives 3.
			// With fewer than two samples the method returns 0.
			return sum / (NUM_SAMPLES + 1);
		}

		// return dummy value if we don't have enough samples yet
		return 0;
	}
}
