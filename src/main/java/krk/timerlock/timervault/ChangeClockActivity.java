/*
 * Lets the user change the clock passcode by dragging the hour and minute hands of an analog
 * clock: first the old time, then the new time, then the new time again. A single ClockUpdater
 * Runnable is posted to the clock base view and acts on pendingAction, read as a ClockRequest
 * ordinal, to redraw digits and rotate the hands. Each hour-hand or alarm animation end calls
 * redrawHands, which posts the updater again, so the redraw loop runs for as long as isUpdating is
 * true. ClockTouchListener moves timeHand during a drag and commits pickedTime on release, and the
 * center button toggles drag mode, which runs checkPasscode. Wrong entries escalate from toasts
 * and a selfie to timed lockouts and, if enabled, a data wipe; the counters and the alarm hand are
 * saved to the "alarm" preferences in onPause and read back in onResume.
 */
package krk.timerlock.timervault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdCallback;
import ads.AdManager;
import ads.FileHelper;
import ads.PhotoSaver;
import ads.UiHelper;

import app.common.BaseActivity;

import data.AlarmStore;
import data.ClockMath;
import data.AppConfig;
import data.ContentsCleaner;
import data.ContentsDataSource;
import data.TimeStore;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

import utils.AppUtils;

import dialogs.BottomSheetDialog;

import preview.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import krk.projectstar.timelock.android.alarm.AlarmService;

// `Activity` que permite mudar o PIN através do desenho do relógio no painel.
@SuppressLint("NewApi")
public class ChangeClockActivity extends BaseActivity {
	// ID de cada digito desenhado.
	static final int[] DIGIT_IDS = { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6,
			R.drawable.num_7, R.drawable.num_8, R.drawable.num_9 };
	// Contagem de tentativas, a partir de três bloqueia a entrada por um tempo.
	private int attemptCount;
	// Momento até o qual a entrada de senha fica bloqueada.
	private long blockedUntil;
	// Contagem de falhas; ao chegar a cinco os dados podem ser apagados.
	private int failCount;
	// Ângulo inicial do toque (grau).
	float touchStartAngle;
	// Ângulo inicial do ponteiro arrastado (grau).
	float handStartAngle;
	/**
	 * Gates postClockUpdate. When false the updater is not posted again, so the redraw loop, which
	 * is restarted by each animation end, stops. onPause clears it and onResume sets it again.
	 */
	protected boolean isUpdating;
	// Senha atual.
	private String passAtual;
	// Nova senha, aguardando a confirmação.
	private String passNova;
	// Este `ClockTime` obtém a hora, quando o usuário move o ponteiro das horas / minutos.
	private ClockTime timeHand;
	/**
	 * Built lazily by getDefaultHand as 00:00:00 AM with continuous on. RequestZeroTimeAnimation
	 * animates the hands to it.
	 */
	ClockTime defaultHand;
	/**
	 * Editor over the default preferences, shared by checkPasscode (new hour and minute) and the
	 * photo save task ("isNew"). Each writer commits right after its puts.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	/**
	 * Raised by trySelfie on each early wrong entry. The selfie fires only when it equals
	 * maxTryCount exactly, so later failures in the same activity instance do not take another
	 * picture.
	 */
	private int selfieTryCounter;
	// Quantidade de erros até tirar a selfie.
	int maxTryCount;
	/**
	 * Created when trySelfie inflates the camera view stub, and attached to the opened camera.
	 */
	CameraPreview cameraPreview;
	/**
	 * Opened lazily in trySelfie, released in onDestroy, and replaced with a fresh instance by
	 * CameraErrorCallback after a camera error.
	 */
	Camera camera;
	/**
	 * Read from "isMute", default true. When false, the system stream is muted before the picture
	 * and unmuted again after the photo is saved.
	 */
	boolean muted;
	/**
	 * Degrees passed to rotateBitmap when the photo is re-encoded. It is computed once, when
	 * trySelfie opens the camera.
	 */
	int pictureRotation;
	/**
	 * Directory under the app's internal files dir, ending in a slash, so a file name can be
	 * appended directly.
	 */
	String selfieDir;
	/**
	 * Screen size in pixels, used to pick a decode sample size for the saved photo (height minus
	 * 100).
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Intent extras; the photo save task uses these flags to choose the source label stored with
	 * each photo.
	 */
	boolean wifiLock;
	boolean btLock;
	boolean fromAccess;
	// Para alterar a senha de tempo de acesso depois de esquecê-la.
	boolean forgotPass;
	/**
	 * Created in onCreate with the application context. Used for the banner and for the
	 * full-screen ad shown before finishing.
	 */
	AdManager adManager;
	// Senha guardada ao abrir, restaurada se a troca não terminar.
	String savedPasscode;
	/**
	 * Ordinal of the ClockRequest that the next ClockUpdater run performs. Starts at 0 (Nothing).
	 */
	protected int pendingAction;
	// Valor do ponteiro alarme.
	private float alarmValue;
	/**
	 * Frame animation taken from the hint header's background, restarted each time the hint sheet
	 * is shown again.
	 */
	AnimationDrawable hintAnimation;
	/**
	 * Whether the alarm hand is shown and can be dragged outside drag mode; kept in the "alarm"
	 * preferences.
	 */
	boolean alarmState;
	/**
	 * Whole hour (0–11) and minute of the last checked entry, used for the 10:10 checks and
	 * written to preferences on success.
	 */
	int pickedHour;
	int pickedMinute;
	// Valor do ponteiro alarme enquanto o usuario arrasta.
	private float alarmTarget;
	/**
	 * Outcome of checkPasscode: 1 accepted, 0 step taken, -1 wrong or locked out, -2 the 10:10
	 * entry. The old-time step does not assign it, so the previous value stays in effect.
	 */
	int checkResult;
	/**
	 * The time the hands last settled on. updateClock copies every drawn time into it, and
	 * checkPasscode reads hour and minute from it.
	 */
	private ClockTime pickedTime;
	// true quando o toque arrasta o ponteiro das horas, false quando arrasta o dos minutos.
	boolean draggingHour;
	/**
	 * Reused holder for the wall-clock time on each RequestUpdateTime run.
	 */
	private ClockTime currentTime;
	/**
	 * Cache of the ten digit drawables, indexed by digit value, filled on first use.
	 */
	Drawable[] digitDrawables;
	// A senha antiga já foi confirmada.
	boolean confirma = false;
	/**
	 * Hint sheet built by showPasscodeHint. It stays null if building it threw, and then
	 * startHintAnimation does nothing.
	 */
	BottomSheetDialog.BottomSheetBuilder hintDialog = null;
	int resetHour = 10;
	int resetMinute = 10;
	// Mostrar o bloqueio do hacker.
	boolean hackerBlockShown = false;
	// Modo de arrastar os ponteiros para inserir a senha.
	protected boolean dragMode = false;
	/**
	 * Pivot for all hand rotations in view pixels. -1 means not yet measured; values of 0 or below
	 * are measured again on the next call.
	 */
	private float centerX = -1.0F;
	private float centerY = -1.0F;
	/**
	 * Chain for the selfie: autoFocus calls AutoFocusHandler, which takes the picture with the
	 * shutter and JPEG callbacks below.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusHandler();
	Camera.ShutterCallback shutterCallback = new ShutterHandler();
	Camera.PictureCallback pictureCallback = new PictureHandler();
	/**
	 * Set on the clock base view in drag mode, or while an alarm is shown, and cleared otherwise.
	 */
	private final View.OnTouchListener touchListener = new ClockTouchListener();
	/**
	 * One Runnable reused for every update. Its state is overwritten before each post.
	 */
	private final ClockUpdater clockUpdater = new ClockUpdater();
	/**
	 * Last digit drawn in each slot. -1 is never a digit, so the first setDigits call draws all
	 * four.
	 */
	private int lastHour0 = -1;
	private int lastHour1 = -1;
	private int lastMinute0 = -1;
	private int lastMinute1 = -1;
	/**
	 * Copied from the application in onResume. Enables the tick sound when a digit changes during
	 * a drag.
	 */
	private boolean soundIndicator = false;
	/**
	 * Shared end listener that restarts the redraw loop after a hand animation.
	 */
	private final Animation.AnimationListener animationListener = new AnimationEndListener();

	// Quando o usuario estiver errado, ou entao estiver bloqueado.
	private void onWrongPasscode()
	{
		// While a lockout runs, no counter moves: the block overlay stays and the hands go back to
		// showing the current time or alarm.
		if (System.currentTimeMillis() < this.blockedUntil)
		{
			Log.d("clockdebug", "shouldn't here!!!");
			updateHackerBlock(true);
			showCurrentHands();
			return;
		}
		playSound(2);
		// Both counters grow by one for each wrong entry. failCount drives self-destruction and
		// attemptCount drives the lockout ladder; a correct entry in handleTouchUp sets both to 0.
		int fails = ++this.failCount;
		this.attemptCount += 1;
		// The wipe needs five or more failures, the first AppConfig feature enabled and
		// self-destruction active. The stored passcode is then set to empty and ClearDataTask
		// wipes the stores in the background.
		if ((fails >= 5) && (((TimeLockApplication)getApplication()).isFeatureEnabled(AppConfig.FEATURES[0])) && (((TimeLockApplication)getApplication()).isSelfDestructionActive()))
		{
			setAction(ClockRequest.RequestZeroTimeAnimation.ordinal());
			new AlertDialog.Builder(this).setTitle(R.string.clock_password_destruction_title).setMessage(R.string.clock_password_destruction).setNeutralButton(R.string.btn_ok1, new DialogClickListener()).create().show();
			this.failCount = 0;
			this.passAtual = "";
			this.passNova = "";
			savePasscode((TimeLockApplication)getApplication(), this.passAtual);
			runTask(new ClearDataTask());
			return;
		}
		// The first and second wrong attempts only show a toast and count toward the selfie. From
		// the third attempt on, a lockout starts instead.
		int attempts = this.attemptCount;
		if (attempts < 3)
		{
			Toast.makeText(this, R.string.clock_password_fail, Toast.LENGTH_SHORT).show();
			trySelfie();
			setAction(ClockRequest.RequestZeroTimeAnimation.ordinal());
		}
		else
		{
			// Lockout ladder: attempt 3 gives 60 s, 4 gives 120 s, 5 gives 240 s, and 6 or more
			// give 600 s.
			int seconds;
			if (attempts != 3) {
				if (attempts != 4) {
					if (attempts != 5) {
						seconds = 600;
					} else {
						seconds = 240;
					}
				} else {
					seconds = 120;
				}
			} else {
				seconds = 60;
			}
			// Example: on the fourth attempt blockedUntil becomes now + 120000 ms, and
			// updateHackerCountdown then shows 120 counting down to 1.
			this.blockedUntil = (System.currentTimeMillis() + seconds * 1000L);
			new AlertDialog.Builder(this).setTitle(R.string.clock_password_hacker_protection_title).setMessage(String.format(getString(R.string.clock_password_hacker_protection), new Object[] { Integer.valueOf(seconds) })).setNeutralButton(R.string.btn_ok1, null).create().show();
			updateHackerBlock(true);
			showCurrentHands();
		}
		// Hook reached on the toast and lockout paths only; the early returns above skip it.
		onPasscodeChecked();
	}

	/**
	 * Posts the shared updater onto the view's message queue with the current request. It does
	 * nothing after stopUpdating, and that ends the loop, since every animation end comes back
	 * here through redrawHands.
	 */
	private void postClockUpdate()
	{
		if (!this.isUpdating) {
			return;
		}
		this.clockUpdater.setState(this.pendingAction);
		findViewById(R.id.clockBaseView).post(this.clockUpdater);
	}

	/**
	 * Returns a new bitmap rotated about its origin with filtering; the source bitmap is not
	 * recycled here.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes to the "passcode" preference file with commit, so the value is on disk before
	 * finish() runs in onBackPressed.
	 */
	public static void savePasscode(TimeLockApplication application, String passcode) {
		application.getSharedPreferences("passcode", Context.MODE_PRIVATE).edit().putString("storedPassword", passcode).commit();
	}

	/**
	 * A time of 0 or below sends CANCEL, anything else sends CREATE. The time in epoch
	 * milliseconds goes along as "notificationDate" either way.
	 */
	private void scheduleAlarm(long time) {
		Intent intent = new Intent(this, AlarmService.class);
		if (time <= 0L) {
			intent.setAction("CANCEL");
		} else {
			intent.setAction("CREATE");
		}
		intent.putExtra("notificationDate", time);
		startService(intent);
	}

	/**
	 * Arguments run top, left, bottom, right, unlike setViewPadding. The view's layout params must
	 * be margin params, or the cast throws. Floats are truncated toward zero.
	 */
	public static void setViewMargins(View view, float top, float left, float bottom, float right) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.topMargin = (int) top;
		layoutParams.leftMargin = (int) left;
		layoutParams.bottomMargin = (int) bottom;
		layoutParams.rightMargin = (int) right;
		view.setLayoutParams(layoutParams);
	}

	public static void setViewPadding(View view, float left, float top, float right, float bottom) {
		view.setPadding((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 * Sizes are truncated to whole pixels; 145.69 becomes 145.
	 */
	public static void setViewSize(View view, float width, float height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = (int) width;
		layoutParams.height = (int) height;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * The overlay text starts empty and updateHackerCountdown fills in the seconds. The center
	 * button is disabled so drag mode cannot be toggled during a lockout.
	 */
	private void setHackerBlock(boolean show) {
		this.hackerBlockShown = show;
		ImageView button = (ImageView) findViewById(R.id.clockCenterButton);
		if (show) {
			TextView block = (TextView) findViewById(R.id.hackerBlock);
			block.setText("");
			block.setVisibility(View.VISIBLE);
			button.setEnabled(false);
			return;
		}
		findViewById(R.id.hackerBlock).setVisibility(View.GONE);
		button.setEnabled(true);
	}

	private void setupViews() {
	}

	/**
	 * Re-shows the existing hint sheet and restarts its animation. Any exception from the dialog
	 * is ignored, so a failed hint never stops a passcode step.
	 */
	private void startHintAnimation() {
		try {
			BottomSheetDialog.BottomSheetBuilder dialog = this.hintDialog;
			if (dialog != null) {
				dialog.showAgain();
				AnimationDrawable animation = this.hintAnimation;
				if (animation != null) {
					animation.start();
				}
			}
		} catch (Exception e) {
		}
	}

	// Iniciar novo modo para mudar a hora.
	private void enterDragMode() {
		this.dragMode = true;
		// Touches now reach ClockTouchListener, which grabs the hour or minute hand.
		findViewById(R.id.clockBaseView).setOnTouchListener(this.touchListener);
		setSeparatorBlink(false);
		setAlarmHandVisible(false);
		setSecondHandVisible(false);
		// Hands return to 00:00 so each entry starts from the same position.
		setAction(ClockRequest.RequestZeroTimeAnimation.ordinal());
	}

	/**
	 * Restarts the loop with a wall-clock redraw. restoreHandState may then replace the request
	 * before the posted updater runs.
	 */
	private void resumeUpdates() {
		this.isUpdating = true;
		this.pendingAction = ClockRequest.RequestUpdateTime.ordinal();
		postClockUpdate();
	}

	// Verificar a senha quando terminar.
	private void handleTouchUp() {
		// toggleDragMode only calls this in drag mode; the guard keeps other calls from checking a
		// stale pickedTime.
		if (!this.dragMode) {
			return;
		}
		checkPasscode();
		int result = this.checkResult;
		// Accepted: counters are cleared, touches detached and hands zeroed. The next ClockUpdater
		// run sees dragMode false with checkResult > 0 and switches to Finish, which shows the ad
		// and closes.
		if (result > 0) {
			this.failCount = 0;
			this.attemptCount = 0;
			this.blockedUntil = 0L;
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			setAction(ClockRequest.RequestZeroTimeAnimation.ordinal());
			this.dragMode = false;
		} else if (result == -2) {
			setAction(ClockRequest.RESET.ordinal());
		} else if (result == 0) {
			if (isEmptyPasscode(this.passAtual)) {
				setAction(ClockRequest.RequestZeroTimeAnimation.ordinal());
				return;
			}
			setSeparatorBlink(true);
			if (this.alarmState) {
				setAlarmHandVisible(true);
				this.alarmTarget = this.alarmValue;
				setAction(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
			} else {
				findViewById(R.id.clockBaseView).setOnTouchListener(null);
				setSecondHandVisible(true);
				setAction(ClockRequest.RequestUpdateTime.ordinal());
			}
			this.dragMode = false;
		} else {
			onWrongPasscode();
		}
	}

	/**
	 * Only clears the flag. An updater that is already posted still runs once.
	 */
	private void stopUpdating() {
		this.isUpdating = false;
	}

	/**
	 * First tap starts entry; the next tap checks the time shown by the hands.
	 */
	private void toggleDragMode() {
		if (this.dragMode) {
			handleTouchUp();
		} else {
			enterDragMode();
		}
	}

	private void setAlarmHandVisible(boolean visible) {
		updateHandVisibility(visible, findViewById(R.id.clockAlarmView));
	}

	/**
	 * Pass-through to applyHandVisibility and then setHandVisibility.
	 */
	private void updateHandVisibility(boolean visible, View view) {
		applyHandVisibility(visible, view);
	}

	/**
	 * Only records the request. Nothing redraws until the next postClockUpdate, which normally
	 * follows the end of the current hand animation.
	 */
	private void setAction(int action) {
		this.pendingAction = action;
	}

	private void applyHandVisibility(boolean visible, View view) {
		setHandVisibility(visible, view);
	}

	// Iniciar os ponteiros dos segundos do relógio e ponteiro alarme.
	private void showCurrentHands()
	{
		setSeparatorBlink(true);
		// With an alarm set, the alarm hand shows and is rotated to the stored value, and the
		// touch listener stays attached so the alarm can still be dragged. Otherwise touches are
		// detached and the second hand ticks.
		if (this.alarmState)
		{
			setAlarmHandVisible(true);
			this.alarmTarget = this.alarmValue;
			setAction(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
		}
		else
		{
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			setSecondHandVisible(true);
			setAction(ClockRequest.RequestUpdateTime.ordinal());
		}
		this.dragMode = false;
	}

	/**
	 * Hiding clears the hand's rotation first, so a hidden hand stops rotating.
	 */
	private void setHandVisibility(boolean visible, View view) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
			return;
		}
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}

	/**
	 * Whatever the ad result, the callback continues the same way: in the forgot-password flow it
	 * opens ClockActivity6, plays sound 4 if sound-safe is active, then finishes this activity.
	 */
	private void showChangeFullAd() {
		adManager.showFullOnOtherScreen(this, "ChangeFull", new AdCallback() {
			@Override
			public void onResult(boolean adShown) {
				if (forgotPass) {
					Intent i = new Intent(ChangeClockActivity.this, ClockActivity6.class);
					startActivity(i);
				}
				if (((TimeLockApplication) getApplication()).isSoundSafeActive()) {
					playSound(4);
				}
				finish();
			}
		});
	}

	private void updateHackerBlock(boolean show) {
		// Calls through only on a change, so the per-tick countdown does not keep clearing the
		// text and re-enabling the button.
		if (show != this.hackerBlockShown) {
			setHackerBlock(show);
		}
	}

	// Rotação pelo caminho mais curto.
	private Animation createShortestRotation(float from, float to, float pivotX, float pivotY, int duration) {
		// When from exceeds to by more than 180°, from is moved down a full turn. Example: from
		// 350 to 10 gives 340 > 20, so the rotation runs -10 → 10, a 20° turn instead of 340°.
		return createRotation(from - to > to + 360.0F - from ? from - 360.0F : from, to, pivotX, pivotY, duration);
	}

	private Animation createRotation(float from, float to, float pivotX, float pivotY, int duration) {
		Animation animation = new RotateAnimation(from, to, pivotX, pivotY);
		// fillAfter keeps the hand at the end angle after the animation, since the view itself is
		// never rotated.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		return animation;
	}

	// Mostrar/Ocultar ponteiro de segundos.
	private void setSecondHandVisible(boolean visible) {
		updateHandVisibility(visible, findViewById(R.id.clockSecondView));
	}

	private void applyAlarmTime() {
		if (this.alarmState) {
			// The stored alarm is rescheduled for its next occurrence, or cancelled when no alarm
			// is set.
			scheduleAlarm(nextAlarmTime((int) this.alarmValue));
		} else {
			scheduleAlarm(0L);
		}
	}

	private void animateAlarm(float value, float previous) {
		startAlarmAnimation(value, previous);
	}

	// Restaurar a exibicao dos ponteiros (dos segundos e o alarme) quando o usuario abra o aplicativo.
	private void restoreHandState() {
		// Same as showCurrentHands, but the listener is attached explicitly and the second hand
		// hidden, because this runs before any touch.
		if (this.alarmState) {
			findViewById(R.id.clockBaseView).setOnTouchListener(this.touchListener);
			setSecondHandVisible(false);
			setAlarmHandVisible(true);
			this.alarmTarget = this.alarmValue;
			setAction(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
			return;
		}
		findViewById(R.id.clockBaseView).setOnTouchListener(null);
		setAlarmHandVisible(false);
		setSecondHandVisible(true);
		setAction(ClockRequest.RequestUpdateTime.ordinal());
	}

	private void startAlarmAnimation(float value, float previous) {
		// The alarm uses the minute-angle scale with the same 90° offset added to every hand here.
		float to = ClockMath.minuteToAngle(value) + 90.0F;
		float from;
		int duration;
		// A negative previous value means the alarm is being dragged. The hand then jumps with a 0
		// ms animation, and its end still calls the listener, which keeps the loop going.
		if (previous >= 0.0F) {
			from = ClockMath.minuteToAngle(previous) + 90.0F;
			duration = 300;
		} else {
			duration = 0;
			from = to;
		}
		Animation alarmAnimation = createShortestRotation(from, to, computeCenterX(), computeCenterY(), duration);
		alarmAnimation.setAnimationListener(this.animationListener);
		findViewById(R.id.clockAlarmView).startAnimation(alarmAnimation);
	}

	// Atualiza o contador do bloqueio do hacker.
	private void updateHackerCountdown() {
		long currentTimeMillis = System.currentTimeMillis();
		long until = this.blockedUntil;
		if (currentTimeMillis < until) {
			// Adding 1 after integer division rounds up: 59500 ms left gives 59 + 1 = 60, so the
			// counter never shows 0 while blocked. The text is set only when it changes.
			int seconds = (int) ((until - System.currentTimeMillis()) / 1000L + 1L);
			TextView block = (TextView) findViewById(R.id.hackerBlock);
			if (!block.getText().toString().equals(Integer.toString(seconds))) {
				block.setText(Integer.toString(seconds));
			}
			return;
		}
		((TextView) findViewById(R.id.hackerBlock)).setText("");
		updateHackerBlock(false);
	}

	// Ajusta os tamanhos do relógio à tela.
	public static void layoutClock(Activity activity) {
		// Reads the platform's status bar height resource, using 0 when the platform does not
		// define it.
		int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = identifier > 0 ? activity.getResources().getDimensionPixelSize(identifier) : 0;
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		float shortSide;
		int densityDpi;
		if (widthPixels < heightPixels) {
			shortSide = widthPixels * 1.0F;
			densityDpi = displayMetrics.densityDpi;
		} else {
			shortSide = heightPixels * 1.0F;
			densityDpi = displayMetrics.densityDpi;
		}
		// The padding grows with the short side in inches. Example: 1080 px at 480 dpi gives
		// floor(1080 / 480 × 10) = floor(22.5) = 22 px on every side.
		float padding = (float) Math.floor(shortSide / densityDpi * 10.0F);
		setViewPadding(activity.findViewById(R.id.clockPage), padding, padding, padding, padding);
		int widthPixels1 = displayMetrics.widthPixels;
		int heightPixels1 = displayMetrics.heightPixels;
		// The clock is laid out on a 640-unit grid. In portrait 1080 − 2 × 22 = 1036 gives a scale
		// of 1.61875. In landscape the status bar is also taken off the height.
		float scale = (widthPixels1 < heightPixels1 ? widthPixels1 - padding * 2.0F : heightPixels1 - padding * 2.0F - statusBarHeight) / 640.0F;
		View center = activity.findViewById(R.id.clockCenter);
		// With scale 1.61875 the center is 90 × scale ≈ 145 px, and each digit 47 × 63 units ≈ 76
		// × 101 px.
		float centerSize = 90.0F * scale;
		setViewSize(center, centerSize, centerSize);
		setViewSize(activity.findViewById(R.id.clockCenterButton), centerSize, centerSize);
		setViewMargins(activity.findViewById(R.id.clockNumbers), 20.0F * scale, 0.0F, 0.0F, 0.0F);
		float digitWidth = 47.0F * scale;
		float digitHeight = 63.0F * scale;
		setViewSize(activity.findViewById(R.id.clockSeparator), 24.0F * scale, scale * 70.0F);
		setViewSize(activity.findViewById(R.id.clockHour0), digitWidth, digitHeight);
		setViewSize(activity.findViewById(R.id.clockHour1), digitWidth, digitHeight);
		setViewSize(activity.findViewById(R.id.clockMinute0), digitWidth, digitHeight);
		setViewSize(activity.findViewById(R.id.clockMinute1), digitWidth, digitHeight);
	}

	public static String hashPasscode(int hour, int minute) {
		// Each of hour and minute seeds its own java.util.Random, whose first nextInt is fixed by
		// the seed. The two decimal strings are joined and hashed, so a given hour and minute
		// always give the same string.
		return md5(Integer.toString(new Random(hour).nextInt()) + Integer.toString(new Random(minute).nextInt()));
	}

	private float computeCenterX() {
		// Half the base view's width. It is cached once positive; before layout the width is 0, so
		// it is measured again on later calls.
		if (this.centerX <= 0.0F) {
			this.centerX = findViewById(R.id.clockBaseView).getWidth() / 2.0F;
		}
		return this.centerX;
	}

	private float computeCenterY() {
		// Half the hour-hand view's height, cached the same way as the X pivot.
		if (this.centerY <= 0.0F) {
			this.centerY = findViewById(R.id.clockHourView).getHeight() / 2.0F;
		}
		return this.centerY;
	}

	/**
	 * Created on first use, so callers never see null.
	 */
	private ClockTime getPickedTime() {
		if (this.pickedTime == null) {
			this.pickedTime = new ClockTime();
		}
		return this.pickedTime;
	}

	private ClockTime getCurrentTime() {
		if (this.currentTime == null) {
			this.currentTime = new ClockTime();
		}
		return this.currentTime;
	}

	// Ângulo do ponto (x, y) em relação ao centro, em graus.
	private static float angleOf(float x, float y) {
		// Screen y grows downward, so angles start at 12 o'clock (up) and run clockwise from 0 to
		// 360. Example: (1, -1) gives 45 and (1, 1) gives 135.
		if (x != 0.0F && y != 0.0F) {
			if (x > 0.0F && y > 0.0F) {
				return (float) Math.toDegrees(Math.atan(y / x)) + 90.0F;
			}
			if (x > 0.0F && y < 0.0F) {
				return (float) Math.toDegrees(Math.atan(x / -y));
			}
			// Written with negations, this means x < 0 and y > 0, the lower-left quarter, 180 to
			// 270.
			if (!(x >= 0.0F) && !(y <= 0.0F)) {
				return (float) Math.toDegrees(Math.atan(-x / y)) + 180.0F;
			}
			// The remaining case, x < 0 and y < 0, is the upper-left quarter, 270 to 360.
			return (float) Math.toDegrees(Math.atan(-y / -x)) + 270.0F;
		}
		// On an axis: straight up and the exact center give 0, straight down 180, right 90, left
		// 270.
		if (x == 0.0F) {
			if (y <= 0.0F) {
				return 0.0F;
			}
			return 180.0F;
		}
		if (x >= 0.0F) {
			return 90.0F;
		}
		return 270.0F;
	}

	private ClockTime getTimeHand() {
		if (this.timeHand == null) {
			this.timeHand = new ClockTime();
		}
		return this.timeHand;
	}

	private void showPasscodeHint(String title, String message, String extra, boolean repeat) {
		// The header is inflated with the application context, and its animated background is kept
		// so startHintAnimation can restart it.
		View header = View.inflate(getApplicationContext(), R.layout.clock_hint_header, null);
		ImageView animView = (ImageView) header.findViewById(R.id.animDraww);
		animView.setBackgroundResource(R.drawable.animation);
		this.hintAnimation = (AnimationDrawable) animView.getBackground();
		// The sheet cannot be cancelled; only the done button, which runs onHintDone, moves on.
		try {
			(this.hintDialog = new BottomSheetDialog.BottomSheetBuilder(this).setDialogStyle(BottomSheetDialog.DialogStyle.BOTTOM_SHEET).setHeaderView(header).setTitle(title)
					.setMessage(message).setCancelable(false)
					.addButton(getResources().getString(R.string.done), -1, getResources().getColor(R.color.yellow_clr), BottomSheetDialog.ActionStyle.POSITIVE,
							BottomSheetDialog.ActionAlignment.JUSTIFIED, (dialog, which) -> onHintDone(repeat, dialog, which))).show();
		} catch (Exception e) {
			this.hintDialog = null;
		}
	}

	private static boolean isEmptyPasscode(String passcode) {
		// Null-safe; null and "" both count as empty.
		return passcode == null || passcode.isEmpty() || passcode.length() <= 0;
	}

	private void onHintDone(boolean repeat, DialogInterface dialog, int which) {
		// The sheets alternate: after the first sheet (old time, repeat false) comes the new-time
		// sheet with repeat true, then the repeat sheet with repeat false, then the new-time sheet
		// again.
		dialog.dismiss();
		if (!repeat) {
			showPasscodeHint(getString(R.string.changetimepass), getString(R.string.newtimepass), "", true);
		} else {
			showPasscodeHint(getString(R.string.changetimepass), getString(R.string.timepasshintrepeatdata), "", false);
		}
	}

	public static final String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			digest.update(text.getBytes());
			byte[] bytes = digest.digest();
			StringBuffer buffer = new StringBuffer();
			int length = bytes.length;
			for (int i = 0; i < length; i++) {
				String hex;
				// Each byte is masked to 0–255 and left-padded to two lowercase hex digits, so
				// 0x0a becomes "0a" and the result is always 32 characters.
				for (hex = Integer.toHexString(bytes[i] & 0xff); hex.length() < 2; hex = "0" + hex) {}
				buffer.append(hex);
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns an empty string instead of throwing.
			return "";
		}
	}

	// Próximo horário do alarme a partir do valor do ponteiro alarme.
	private long nextAlarmTime(int value) {
		// The alarm dial has 60 units, 5 per hour. Example: alarmValue 37 gives hour 7 and
		// (int)(37 % 5) × 12 = 24 minutes, so 07:24 today. Fractions of a unit are dropped before
		// × 12.
		int hour = (int) Math.floor(this.alarmValue / 5.0F);
		int minute = (int) (this.alarmValue % 5.0F) * 12;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If 07:24 has passed it tries 19:24; if that has passed too, 07:24 tomorrow (+86400000
		// ms).
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.set(Calendar.HOUR_OF_DAY, hour + 12);
			if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				return calendar.getTimeInMillis() + 86400000L;
			}
		}
		return calendar.getTimeInMillis();
	}

	// Verificar a senha inserida.
	protected void checkPasscode() {
		// During a lockout the entry is rejected without comparing anything.
		if (System.currentTimeMillis() < this.blockedUntil) {
			this.checkResult = -1;
			return;
		}
		this.pickedHour = ((int) getPickedTime().hour);
		this.pickedMinute = ((int) getPickedTime().minute);
		String passcode = hashPasscode((int) getPickedTime().hour, (int) getPickedTime().minute);
		hashPasscode(this.resetHour, this.resetMinute);
		// Step one compares the plain hour and minute against "hour" and "minute" in the default
		// preferences, 0:00 if never stored. On a match the next entry is taken as the new time.
		if (!this.confirma) {
			if (((int) getPickedTime().hour == this.prefs.getInt("hour", 0)) && ((int) getPickedTime().minute == this.prefs.getInt("minute", 0))) {
				this.confirma = true;
				Toast.makeText(this, getResources().getString(R.string.newtimepass), Toast.LENGTH_LONG).show();
				startHintAnimation();
			} else {
				Toast.makeText(this, getResources().getString(R.string.oldtimepass), Toast.LENGTH_LONG).show();
				this.confirma = false;
			}
		} else if (this.confirma) {
			// Step two takes the first entry of the new time. 10:10 is refused with a toast and
			// leaves passNova empty, so the next entry is step two again.
			if (isEmptyPasscode(this.passNova)) {
				if ((this.pickedHour == 10) && (this.pickedMinute == 10)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_not_set_10_10), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.clock_password_repeat, Toast.LENGTH_SHORT).show();
					this.passNova = passcode;
					this.checkResult = 0;
					startHintAnimation();
				}
			} else if (isEmptyPasscode(this.passAtual)) {
				if (passcode.equals(this.passNova)) {
					Toast.makeText(this, getResources().getString(R.string.time_has_been_reset), Toast.LENGTH_SHORT).show();
					this.passAtual = passcode;
					this.checkResult = 1;
					((TimeLockApplication) getApplication()).setLock(this.pickedHour, this.pickedMinute, this.passAtual);
					this.editor.putInt("hour", this.pickedHour);
					this.editor.putInt("minute", this.pickedMinute);
					this.editor.commit();
					return;
				}
				this.passNova = null;
				Toast.makeText(this, R.string.clock_password_retry, Toast.LENGTH_SHORT).show();
				this.checkResult = 0;
			} else if (passcode.equals(this.passAtual)) {
				this.checkResult = 1;
				((TimeLockApplication) getApplication()).setLock(this.pickedHour, this.pickedMinute, this.passAtual);
			} else if ((this.pickedHour == 10) && (this.pickedMinute == 10)) {
				this.checkResult = -2;
			} else {
				this.checkResult = -1;
			}
		}
	}

	// Agenda uma nova atualização do relógio.
	void redrawHands() {
		postClockUpdate();
	}

	/**
	 * Called at the end of onWrongPasscode. Empty in this class.
	 */
	protected void onPasscodeChecked() {
	}

	void setDigitImage(ImageView target, int digit) {
		// digit must be 0–9; it indexes the drawable cache directly.
		target.setImageDrawable(getNumberDrawables()[digit]);
	}

	void setDigits(int h0, int h1, int m0, int m1) {
		// Only digits that differ from the last call get a new image. The tick sound (1) plays
		// once per call in which any digit changed, and only while a hand is being dragged with
		// the indicator on.
		boolean digitsChanged = false;
		if (h0 != this.lastHour0) {
			setDigitImage((ImageView) findViewById(R.id.clockHour0), h0);
			this.lastHour0 = h0;
			digitsChanged = true;
		}
		if (h1 != this.lastHour1) {
			setDigitImage((ImageView) findViewById(R.id.clockHour1), h1);
			this.lastHour1 = h1;
			digitsChanged = true;
		}
		if (m0 != this.lastMinute0) {
			setDigitImage((ImageView) findViewById(R.id.clockMinute0), m0);
			this.lastMinute0 = m0;
			digitsChanged = true;
		}
		if (m1 != this.lastMinute1) {
			setDigitImage((ImageView) findViewById(R.id.clockMinute1), m1);
			this.lastMinute1 = m1;
			digitsChanged = true;
		}
		if (digitsChanged && this.soundIndicator && this.dragMode && this.pendingAction == ClockRequest.RequestCurrentTimeMoving.ordinal()) {
			playSound(1);
		}
	}

	public void focusCamera()
	{
		// The autofocus result triggers the picture in AutoFocusHandler. Callers wrap this in try
		// because camera may still be null.
		this.camera.autoFocus(this.autoFocusCallback);
	}

	// Conta as tentativas erradas e tira uma selfie ao atingir o limite.
	public void trySelfie()
	{
		// Pre-increment, then an exact match: with the default maxTryCount of 1, the first wrong
		// entry takes the picture. "isSelfie" defaults to true.
		if ((++this.selfieTryCounter == this.maxTryCount) && (this.prefs.getBoolean("isSelfie", true))) {
			try
			{
				((FrameLayout)findViewById(R.id.flMain)).addView(this.cameraPreview = new CameraPreview(this, (SurfaceView)((ViewStub)findViewById(R.id.viewStub1)).inflate().findViewById(R.id.KutCameraFragment)));
				this.cameraPreview.setKeepScreenOn(true);
				if (this.camera == null)
				{
					// Uses camera 1 when there are two or more cameras, otherwise camera 0.
					int cameraId = (Camera.getNumberOfCameras() < 2 ? 0 : 1);
					this.camera = Camera.open(cameraId);
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(cameraId, cameraInfo);
					// Configuration orientation is 1 for portrait and 2 for landscape. Example: a
					// sensor at 270 in portrait gives (270 − 1 + 360) % 360 + 1 = 270.
					this.pictureRotation = (cameraInfo.orientation - getResources().getConfiguration().orientation + 360) % 360 + 1;
					this.camera.startPreview();
					this.camera.setErrorCallback(new CameraErrorCallback(cameraId));
				}
				if (this.camera != null) {
					this.cameraPreview.setCamera(this.camera);
				}
			}
			catch (Exception e) {}
			// After a one-second delay the system stream is muted unless "isMute" was false, and
			// then autofocus starts; every failure is ignored.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run() {
					try {
						if (!ChangeClockActivity.this.muted) {
							((AudioManager) ChangeClockActivity.this.getSystemService(Context.AUDIO_SERVICE))
									.setStreamMute(AudioManager.STREAM_SYSTEM, true);
						}
					} catch (Exception e) {}
					try {
						ChangeClockActivity.this.focusCamera();
					} catch (Exception e) {}
				}
			}, 1000L);
		}
	}

	void setSeparatorBlink(boolean blink) {
		applySeparatorBlink(blink);
	}

	@Override
	public void attachBaseContext(Context context) {
		// Wraps the base context with the language code from FileHelper before the activity uses
		// any resources.
		super.attachBaseContext(FileHelper.wrapContextWithLocale(context, FileHelper.getLanguageCode(context)));
	}

	void applySeparatorBlink(boolean blink) {
		animateSeparator(blink);
	}

	void animateSeparator(boolean blink) {
		// Alpha 1 → 0 over 400 ms, reversing forever until cleared, so the separator blinks while
		// the real time or the alarm is shown.
		if (blink) {
			Animation blinkAnimation = new AlphaAnimation(1.0F, 0.0F);
			blinkAnimation.setRepeatMode(Animation.REVERSE);
			blinkAnimation.setRepeatCount(Animation.INFINITE);
			blinkAnimation.setDuration(400L);
			findViewById(R.id.clockSeparator).startAnimation(blinkAnimation);
			return;
		}
		findViewById(R.id.clockSeparator).clearAnimation();
	}

	protected void finishWithAd() {
		showChangeFullAd();
	}

	// Mover a posicao do ponteiro alarme.
	// previous: valor anterior; negativo enquanto o usuario arrasta.
	void moveAlarm(float value, float previous) {
		// On release: animate from the old value, commit the new one and reschedule the alarm.
		if (previous >= 0.0F) {
			animateTo(value, previous);
			this.alarmValue = value;
			applyAlarmTime();
		} else if (this.alarmValue == value) {
			redrawHands();
		} else {
			animateTo(value, -1.0F);
			this.alarmValue = value;
		}
		// The alarm also shows in the digits. Example: rounded 37 gives hour 7 and 2 × 12 = 24,
		// shown as 07:24, since isAm is forced true.
		float rounded = Math.round(value);
		getTimeHand().isAm = true;
		getTimeHand().hour = ((float) Math.floor(rounded / 5.0F));
		getTimeHand().minute = (rounded % 5.0F * 12.0F);
		setDigitsFor(getTimeHand());
	}

	void animateTo(float value, float previous) {
		animateAlarm(value, previous);
	}

	void updateClock(ClockTime time, ClockTime previous) {
		// An unchanged time still calls redrawHands, because with no animation there is no end
		// event to post the next run. Every drawn time is copied into pickedTime.
		if (time != null) {
			// With no previous time the hands jump into place with a 0 ms animation.
			if (previous == null) {
				if (getPickedTime().sameAs(time)) {
					redrawHands();
					return;
				}
				setClockTime(time, null);
				getPickedTime().copyFrom(time);
			} else if (getPickedTime().sameAs(time) && time.sameAs(previous)) {
				redrawHands();
			} else {
				setClockTime(time, previous);
				getPickedTime().copyFrom(time);
			}
		}
	}

	void setDigitsFor(ClockTime time) {
		// Example: hour 3.6 with isAm false rounds to 4 + 12 = 16. With isAm true, 12 wraps to 0,
		// and a minute that rounds to 60 wraps to 0.
		int round = Math.round(time.hour);
		boolean am = time.isAm;
		int hour = round + (am ? 0 : 12);
		if (am && hour > 11) {
			hour -= 12;
		}
		int minute = Math.round(time.minute);
		if (minute > 59) {
			minute -= 60;
		}
		setDigits(hour / 10, hour % 10, minute / 10, minute % 10);
	}

	void setClockTime(ClockTime time, ClockTime previous) {
		if (time != null) {
			applyClockTime(time, previous);
			setDigitsFor(time);
		}
	}

	void applyClockTime(ClockTime time, ClockTime previous) {
		animateHands(time, previous);
	}

	void animateHands(ClockTime time, ClockTime previous) {
		if (time != null) {
			// The 90° offset is added to every hand angle. Continuous mode adds the seconds to the
			// minute hand and the minutes to the hour hand.
			float secondAngle = ClockMath.secondToAngle(time.second) + 90.0F;
			float minuteAngle = ClockMath.minuteToAngle(time.minute) + 90.0F;
			float hourAngle = ClockMath.hourToAngle(time.hour) + 90.0F;
			if (time.continuous) {
				minuteAngle = ClockMath.minuteSecondToAngle(time.minute, time.second) + 90.0F;
				hourAngle = ClockMath.hourMinuteToAngle(time.hour, time.minute) + 90.0F;
			}
			float fromSecond;
			float fromMinute;
			float fromHour;
			int duration;
			// The start angles are rebuilt from the previous time: 6° per second or minute and 30°
			// per hour. Example: continuous 3:30 gives 90 + 90 + 15 = 195° for the hour hand.
			if (previous != null && !previous.sameAs(time)) {
				float second = previous.second;
				fromSecond = second * 6.0F + 90.0F;
				float minute = previous.minute;
				fromMinute = minute * 6.0F + 90.0F;
				fromHour = previous.hour * 5.0F * 6.0F + 90.0F;
				if (previous.continuous) {
					fromMinute += second / 60.0F * 6.0F;
					fromHour += minute / 60.0F * 5.0F * 6.0F;
				}
				duration = 300;
			} else {
				duration = 0;
				fromMinute = minuteAngle;
				fromSecond = secondAngle;
				fromHour = hourAngle;
			}
			Animation secondAnimation = createShortestRotation(fromSecond, secondAngle, computeCenterX(), computeCenterY(), duration);
			Animation minuteAnimation = createShortestRotation(fromMinute, minuteAngle, computeCenterX(), computeCenterY(), duration);
			Animation hourAnimation = createShortestRotation(fromHour, hourAngle, computeCenterX(), computeCenterY(), duration);
			// Only the hour animation gets the end listener, so each set of hand moves posts
			// exactly one next update.
			hourAnimation.setAnimationListener(this.animationListener);
			View secondView = findViewById(R.id.clockSecondView);
			// A hidden second hand is not animated.
			if (secondView.getVisibility() != View.GONE) {
				secondView.startAnimation(secondAnimation);
			}
			findViewById(R.id.clockMinuteView).startAnimation(minuteAnimation);
			findViewById(R.id.clockHourView).startAnimation(hourAnimation);
		}
	}

	@Override
	public void onBackPressed() {
		// Writes back the passcode kept at open, since onResume nulls passAtual during a change.
		savePasscode((TimeLockApplication) getApplication(), savedPasscode);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyStatusBarStyle(this, getWindow());
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.editor = this.prefs.edit();
		this.adManager = new AdManager(getApplicationContext());
		// "tryCount" defaults to 1, so the first counted wrong entry takes the selfie.
		this.maxTryCount = this.prefs.getInt("tryCount", 1);
		this.muted = this.prefs.getBoolean("isMute", true);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Both orientations use the same layout; layoutClock then sizes the clock to the screen.
		if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
			setContentView(R.layout.activity_clock);
		} else {
			setContentView(R.layout.activity_clock);
		}
		layoutClock(this);
		setupViews();
		findViewById(R.id.clockCenterButton).setOnClickListener(new ClickHandler());
		findViewById(R.id.btn_setfrgt).setVisibility(View.GONE);
		findViewById(R.id.btn_privacy).setVisibility(View.GONE);
		this.selfieDir = getFilesDir() + "/selfieVault/";
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.wifiLock = getIntent().getBooleanExtra("wifiLock", false);
		this.btLock = getIntent().getBooleanExtra("btLock", false);
		this.fromAccess = getIntent().getBooleanExtra("fromAccess", false);
		this.forgotPass = getIntent().getBooleanExtra("isForgot", false);
		AdContainer adContainer = AdContainerFactory.create((RelativeLayout) findViewById(R.id.ad_container_skeleton));
		adContainer.show();
		adManager.loadBanner(this, (RelativeLayout) findViewById(R.id.ad_container), adContainer, "HomeBanner");
		// The first hint sheet asks for the old time; onHintDone then cycles the new and repeat
		// hints.
		showPasscodeHint(getString(R.string.changetimepass), getString(R.string.oldtimepass), "", false);
	}

	@Override
	protected void onDestroy() {
		try {
			// The camera is released so it does not stay held after this activity ends; errors
			// during release are ignored.
			if (this.camera != null) {
				this.camera.stopPreview();
				this.camera.release();
				this.camera = null;
			}
			System.gc();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopUpdating();
		// A null passAtual becomes "" before saving; the check below then restores savedPasscode.
		if (isEmptyPasscode(passAtual)) {
			passAtual = "";
		}
		// Lockout state is kept across pauses, so closing and reopening the screen does not reset
		// the counters or the block.
		getSharedPreferences("alarm", MODE_PRIVATE).edit().putBoolean("alarmState", this.alarmState).putFloat("alarmCurrentValue", this.alarmValue)
				.putInt("passwordFailCount", this.failCount).putInt("passwordAttemptCount4Delay", this.attemptCount)
				.putLong("passwordAttemptDate4Delay", this.blockedUntil).commit();
		// Without a confirmed new passcode, the previous stored passcode is put back.
		if (isEmptyPasscode(passAtual)) {
			savePasscode((TimeLockApplication) getApplication(), savedPasscode);
		} else {
			savePasscode((TimeLockApplication) getApplication(), this.passAtual);
		}
		// Leaving drag mode here means a resume starts a fresh entry.
		this.dragMode = false;
		setSeparatorBlink(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TimeLockApplication) getApplication()).clearState();
		((TimeLockApplication) getApplication()).reset();
		// Starts the loop; restoreHandState then replaces the request before the posted updater
		// runs.
		resumeUpdates();
		this.alarmState = getSharedPreferences("alarm", MODE_PRIVATE).getBoolean("alarmState", false);
		this.alarmValue = getSharedPreferences("alarm", MODE_PRIVATE).getFloat("alarmCurrentValue", 0.0F);
		restoreHandState();
		applyAlarmTime();
		this.passAtual = getSharedPreferences("passcode", MODE_PRIVATE).getString("storedPassword", "");
		this.failCount = getSharedPreferences("alarm", MODE_PRIVATE).getInt("passwordFailCount", 0);
		this.attemptCount = getSharedPreferences("alarm", MODE_PRIVATE).getInt("passwordAttemptCount4Delay", 0);
		this.blockedUntil = getSharedPreferences("alarm", MODE_PRIVATE).getLong("passwordAttemptDate4Delay", 0L);
		TimeLockApplication application = (TimeLockApplication) getApplication();
		// No passcode is stored yet: drag mode opens directly, and the entries run through the
		// steps of checkPasscode.
		if (isEmptyPasscode(this.passAtual)) {
			Toast.makeText(this, R.string.clock_password_require, Toast.LENGTH_SHORT).show();
			this.passNova = null;
			this.passAtual = null;
			enterDragMode();
		} else if (!isEmptyPasscode(this.passAtual)) {
			// The stored passcode is kept for restoring, and both working values are nulled so
			// checkPasscode walks through old time, new time and repeat. Forgot-password skips the
			// old-time step.
			this.savedPasscode = this.passAtual;
			this.passNova = null;
			this.passAtual = null;
			if (this.forgotPass) {
				this.confirma = true;
				Toast.makeText(this, getResources().getString(R.string.enter_new_password), Toast.LENGTH_SHORT).show();
			} else {
				this.confirma = false;
				Toast.makeText(this, getResources().getString(R.string.old_password), Toast.LENGTH_SHORT).show();
				startHintAnimation();
			}
			enterDragMode();
		} else {
			this.passNova = this.passAtual;
			setSeparatorBlink(true);
			if (System.currentTimeMillis() < this.blockedUntil) {
				setHackerBlock(true);
			}
		}
		this.soundIndicator = application.isSoundIndicatorActive();
	}

	Drawable[] getNumberDrawables() {
		// Built once per activity; index i holds the drawable for digit i.
		if (this.digitDrawables == null) {
			this.digitDrawables = new Drawable[DIGIT_IDS.length];
			for (int i = 0; i < DIGIT_IDS.length; i++) {
				this.digitDrawables[i] = getResources().getDrawable(DIGIT_IDS[i]);
			}
		}
		return this.digitDrawables;
	}

	ClockTime getDefaultHand() {
		// Continuous is set so that animating to it from a dragged time draws all hands at exactly
		// zero.
		if (this.defaultHand == null) {
			ClockTime hand = new ClockTime();
			this.defaultHand = hand;
			hand.hour = 0.0F;
			hand.minute = 0.0F;
			hand.second = 0.0F;
			hand.isAm = true;
			hand.continuous = true;
		}
		return this.defaultHand;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	class AutoFocusHandler implements Camera.AutoFocusCallback
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			// The picture is taken whether or not focus succeeded. The raw callback is null, so
			// only the JPEG reaches pictureCallback.
			try
			{
				camera.takePicture(ChangeClockActivity.this.shutterCallback, null, ChangeClockActivity.this.pictureCallback);
			}
			catch (Exception e) {}
		}
	}

	class ShutterHandler implements Camera.ShutterCallback
	{
		@Override
		public void onShutter() {}
	}

	// Salva a foto tirada após as tentativas erradas.
	class PictureHandler implements Camera.PictureCallback
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// Saving runs on a background thread so file and bitmap work stays off the UI thread.
			new PictureSaveTask(data).execute();
		}

		// Grava a foto na pasta selfieVault e a registra.
		class PictureSaveTask extends AsyncTask<Void, Void, Void>
		{
			/**
			 * JPEG bytes delivered by the camera.
			 */
			private final byte[] data;

			PictureSaveTask(byte[] data)
			{
				this.data = data;
			}

			@Override
			protected Void doInBackground(Void... voids)
			{
				String source = "Bluetooth";
				File dir = new File(ChangeClockActivity.this.selfieDir);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				// The file name is the time to the second, so two photos in the same second share
				// a path and the later one overwrites the earlier.
				String curDate = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime());
				String imagePath = ChangeClockActivity.this.selfieDir + curDate + ".jpg";
				FileOutputStream localFileOutputStream = null;
				try
				{
					// The raw JPEG bytes are written first. The normal path then rewrites the same
					// file with a downsampled, rotated copy; the catch blocks try the same
					// re-encode when opening or writing fails.
					localFileOutputStream = new FileOutputStream(imagePath);
					try
					{
						localFileOutputStream.write(data);
						localFileOutputStream.close();
						localFileOutputStream.flush();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						BitmapFactory.Options localOptions = new BitmapFactory.Options();
						// Two-pass decode: the first pass reads only the size, and the second
						// decodes with a sample size fitted to the screen, minus 100 px in height.
						localOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions);
						localOptions.inSampleSize = AppUtils.calculateInSampleSize(localOptions, ChangeClockActivity.this.screenWidth, ChangeClockActivity.this.screenHeight - 100);
						localOptions.inJustDecodeBounds = false;
						localOptions.inPurgeable = true;
						localOptions.inInputShareable = true;
						Bitmap bitmap = ChangeClockActivity.rotateBitmap(BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions), ChangeClockActivity.this.pictureRotation);
						localFileOutputStream = new FileOutputStream(imagePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
						localFileOutputStream.close();
						localFileOutputStream.flush();
						PhotoSaver photoSaver = new PhotoSaver(ChangeClockActivity.this.getApplicationContext());
						String photoSource;
						if (ChangeClockActivity.this.wifiLock) {
							photoSource = "Wifi";
						} else if (!ChangeClockActivity.this.btLock) {
							photoSource = "Bluetooth";
						} else {
							photoSource = "app lock";
							try {
								PackageManager packageManager = ChangeClockActivity.this.getPackageManager();
								photoSource = packageManager.getApplicationInfo(packageManager.getInstallerPackageName(ChangeClockActivity.this.getPackageName()), 0)
										.loadLabel(ChangeClockActivity.this.getPackageManager()).toString();
							} catch (PackageManager.NameNotFoundException nameNotFound) {
							}
						}
						photoSaver.addPhoto(imagePath, curDate, photoSource);
						// Marks an unseen photo in the default preferences.
						ChangeClockActivity.this.editor.putBoolean("isNew", true);
						ChangeClockActivity.this.editor.commit();
						bitmap.recycle();
						return null;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						BitmapFactory.Options localOptions = new BitmapFactory.Options();
						localOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions);
						localOptions.inSampleSize = AppUtils.calculateInSampleSize(localOptions, ChangeClockActivity.this.screenWidth, ChangeClockActivity.this.screenHeight - 100);
						localOptions.inJustDecodeBounds = false;
						localOptions.inPurgeable = true;
						localOptions.inInputShareable = true;
						Bitmap bitmap = ChangeClockActivity.rotateBitmap(BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions), ChangeClockActivity.this.pictureRotation);
						localFileOutputStream = new FileOutputStream(imagePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
						localFileOutputStream.close();
						localFileOutputStream.flush();
						PhotoSaver photoSaver = new PhotoSaver(ChangeClockActivity.this.getApplicationContext());
						String photoSource;
						if (ChangeClockActivity.this.wifiLock) {
							photoSource = "Wifi";
						} else if (ChangeClockActivity.this.btLock) {
							photoSource = "Bluetooth";
						} else {
							PackageManager packageManager = ChangeClockActivity.this.getPackageManager();
							String installerPackage = packageManager.getInstallerPackageName(ChangeClockActivity.this.getPackageName());

							try {
								photoSource = packageManager.getApplicationInfo(installerPackage, 0).loadLabel(ChangeClockActivity.this.getPackageManager()).toString();
							} catch (PackageManager.NameNotFoundException nameNotFound) {
								nameNotFound.printStackTrace();
								photoSource = null;
							}
						}
						photoSaver.addPhoto(imagePath, curDate, photoSource);
						ChangeClockActivity.this.editor.putBoolean("isNew", true);
						ChangeClockActivity.this.editor.commit();
						bitmap.recycle();
						return null;
					}
					// Normal path after the raw write succeeded: the photo is re-encoded to JPEG
					// at quality 90.
					BitmapFactory.Options localOptions = new BitmapFactory.Options();
					localOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions);
					localOptions.inSampleSize = AppUtils.calculateInSampleSize(localOptions, ChangeClockActivity.this.screenWidth, ChangeClockActivity.this.screenHeight - 100);
					localOptions.inJustDecodeBounds = false;
					localOptions.inPurgeable = true;
					localOptions.inInputShareable = true;
					Bitmap bitmap = BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions);
					// If rotation fails, the unrotated bitmap is saved instead.
					try {
						bitmap = ChangeClockActivity.rotateBitmap(bitmap, ChangeClockActivity.this.pictureRotation);
					} catch (Exception e) {
					}
					try
					{
						FileOutputStream rotatedOut = new FileOutputStream(imagePath);
						try
						{
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, rotatedOut);
							rotatedOut.close();
							rotatedOut.flush();
							PhotoSaver photoSaver = new PhotoSaver(ChangeClockActivity.this.getApplicationContext());
							// wifiLock gives "Wifi". Without btLock the installer app's label is
							// looked up, and a failed lookup stores null. With btLock the initial
							// "Bluetooth" stays.
							if (ChangeClockActivity.this.wifiLock) {
								source = "Wifi";
							} else if (!ChangeClockActivity.this.btLock) {
								PackageManager packageManager = ChangeClockActivity.this.getPackageManager();
								String installerPackage = packageManager.getInstallerPackageName(ChangeClockActivity.this.getPackageName());

								try {
									source = packageManager.getApplicationInfo(installerPackage, 0)
											.loadLabel(ChangeClockActivity.this.getPackageManager()).toString();
								} catch (PackageManager.NameNotFoundException nameNotFound) {
									nameNotFound.printStackTrace();
									source = null;
								}
							}
							// The photo is recorded under its path, the time-stamp string and the
							// source label.
							photoSaver.addPhoto(imagePath, curDate, source);
							ChangeClockActivity.this.editor.putBoolean("isNew", true);
							ChangeClockActivity.this.editor.commit();
							bitmap.recycle();
							return null;
						}
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
							return null;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							return null;
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						return null;
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					BitmapFactory.Options localOptions = new BitmapFactory.Options();
					localOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions);
					localOptions.inSampleSize = AppUtils.calculateInSampleSize(localOptions, ChangeClockActivity.this.screenWidth, ChangeClockActivity.this.screenHeight - 100);
					localOptions.inJustDecodeBounds = false;
					localOptions.inPurgeable = true;
					localOptions.inInputShareable = true;
					Bitmap bitmap = ChangeClockActivity.rotateBitmap(BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions), ChangeClockActivity.this.pictureRotation);
					try
					{
						localFileOutputStream = new FileOutputStream(imagePath);
					}
					catch (FileNotFoundException openError)
					{
						openError.printStackTrace();
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
					try
					{
						localFileOutputStream.close();
					}
					catch (IOException closeError)
					{
						closeError.printStackTrace();
					}
					try
					{
						localFileOutputStream.flush();
					}
					catch (IOException flushError)
					{
						flushError.printStackTrace();
					}
					PhotoSaver photoSaver = new PhotoSaver(ChangeClockActivity.this.getApplicationContext());
					if (ChangeClockActivity.this.wifiLock) {
						source = "Wifi";
					} else if (ChangeClockActivity.this.btLock) {
						PackageManager packageManager = ChangeClockActivity.this.getPackageManager();
						String installerPackage = packageManager.getInstallerPackageName(ChangeClockActivity.this.getPackageName());

						try {
							source = packageManager.getApplicationInfo(installerPackage, 0)
									.loadLabel(ChangeClockActivity.this.getPackageManager()).toString();
						} catch (PackageManager.NameNotFoundException nameNotFound) {
							nameNotFound.printStackTrace();
							source = null;
						}
					}
					photoSaver.addPhoto(imagePath, curDate, source);
					ChangeClockActivity.this.editor.putBoolean("isNew", true);
					ChangeClockActivity.this.editor.commit();
					bitmap.recycle();
					return null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					BitmapFactory.Options localOptions = new BitmapFactory.Options();
					localOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions);
					localOptions.inSampleSize = AppUtils.calculateInSampleSize(localOptions, ChangeClockActivity.this.screenWidth, ChangeClockActivity.this.screenHeight - 100);
					localOptions.inJustDecodeBounds = false;
					localOptions.inPurgeable = true;
					localOptions.inInputShareable = true;
					Bitmap bitmap = ChangeClockActivity.rotateBitmap(BitmapFactory.decodeByteArray(this.data, 0, this.data.length, localOptions), ChangeClockActivity.this.pictureRotation);
					try
					{
						localFileOutputStream = new FileOutputStream(imagePath);
					}
					catch (FileNotFoundException openError)
					{
						openError.printStackTrace();
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, localFileOutputStream);
					try
					{
						localFileOutputStream.close();
					}
					catch (IOException closeError)
					{
						closeError.printStackTrace();
					}
					try
					{
						localFileOutputStream.flush();
					}
					catch (IOException flushError)
					{
						flushError.printStackTrace();
					}
					PhotoSaver photoSaver = new PhotoSaver(ChangeClockActivity.this.getApplicationContext());
					if (ChangeClockActivity.this.wifiLock) {
						source = "Wifi";
					} else if (!ChangeClockActivity.this.btLock) {
						PackageManager packageManager = ChangeClockActivity.this.getPackageManager();
						String installerPackage = packageManager.getInstallerPackageName(ChangeClockActivity.this.getPackageName());

						try {
							source = packageManager.getApplicationInfo(installerPackage, 0).loadLabel(ChangeClockActivity.this.getPackageManager()).toString();
						} catch (PackageManager.NameNotFoundException nameNotFound) {
							nameNotFound.printStackTrace();
							source = null;
						}
					}
					photoSaver.addPhoto(imagePath, curDate, source);
					ChangeClockActivity.this.editor.putBoolean("isNew", true);
					ChangeClockActivity.this.editor.commit();
					bitmap.recycle();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Unmutes only when trySelfie muted, that is when "isMute" was false.
				if (!ChangeClockActivity.this.muted) {
					try
					{
						((AudioManager)ChangeClockActivity.this.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
					}
					catch (Exception e) {}
				}
			}
		}
	}

	class ClockTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			{
				// Angle of the touch around the clock center, from 0 at twelve o'clock, clockwise.
				float touchAngle = angleOf(event.getX() - computeCenterX(), event.getY() - computeCenterX());
				ChangeClockActivity.this.touchStartAngle = touchAngle;
				if (ChangeClockActivity.this.dragMode)
				{
					float hourAngle = ClockMath.hourToAngle(getPickedTime().hour);
					float minuteAngle = ClockMath.minuteToAngle(getPickedTime().minute);
					// Distance from the touch to each hand over the 0/360 seam. Example: hand at
					// 10°, touch at 355° gives −345, then +360 = 15. The closer hand wins.
					float hourDistance = hourAngle - touchAngle;
					hourDistance = Math.min(Math.abs(hourDistance), Math.abs(hourDistance + 360.0F));
					float minuteDistance = minuteAngle - touchAngle;
					minuteDistance = Math.min(Math.abs(minuteDistance), Math.abs(minuteDistance + 360.0F));
					if (hourDistance < minuteDistance)
					{
						// A touch more than 15° from the chosen hand returns false, so the rest of
						// the gesture is not delivered here.
						if (hourDistance > 15.0F) {
							return false;
						}
						ChangeClockActivity.this.draggingHour = true;
						ChangeClockActivity.this.handStartAngle = hourAngle;
					}
					else
					{
						if (minuteDistance > 15.0F) {
							return false;
						}
						ChangeClockActivity.this.draggingHour = false;
						ChangeClockActivity.this.handStartAngle = minuteAngle;
						scheduleAlarm(0L);
					}
					// Discrete mode keeps the hour hand on whole hours while dragging.
					getPickedTime().continuous = false;
					// Moves change only timeHand; pickedTime changes on release.
					getTimeHand().copyFrom(getPickedTime());
					setAction(ClockRequest.RequestCurrentTimeMoving.ordinal());
					return true;
				}
				// Outside drag mode only the alarm hand can be grabbed, and only when an alarm is
				// set.
				if (!ChangeClockActivity.this.alarmState) {
					return false;
				}
				float alarmAngle = ClockMath.minuteToAngle(alarmValue);
				float alarmDistance = alarmAngle - touchAngle;
				if (Math.min(Math.abs(alarmDistance), Math.abs(alarmDistance + 360.0F)) > 15.0F) {
					return false;
				}
				ChangeClockActivity.this.setSeparatorBlink(false);
				ChangeClockActivity.this.handStartAngle = alarmAngle;
				alarmTarget = alarmValue;
				setAction(ClockRequest.RequestCurrentAlarmMoving.ordinal());
				return true;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float touchAngle = angleOf(event.getX() - computeCenterX(), event.getY() - computeCenterX());
				float handAngle;
				// The hand keeps its offset from the finger: hand angle = start angle + change in
				// touch angle, wrapped into 0–360. Example: hand at 90, touch 100 → 130 gives 120.
				for (handAngle = touchAngle - touchStartAngle + ChangeClockActivity.this.handStartAngle; handAngle < 0.0F; handAngle += 360.0F) {}
				for (; handAngle >= 360.0F; handAngle -= 360.0F) {}
				if (ChangeClockActivity.this.dragMode)
				{
					if (draggingHour) {
						getTimeHand().hour = ClockMath.degreesToHour(handAngle);
					} else {
						getTimeHand().minute = ClockMath.degreesToMinute(handAngle);
					}
				}
				else if (ChangeClockActivity.this.alarmState)
				{
					alarmTarget = ClockMath.degreesToMinute(handAngle);
				}
				return true;
			}
			// Other actions, such as cancel, are not handled and leave the request unchanged.
			if (event.getActionMasked() != MotionEvent.ACTION_UP)
			{
				return false;
			}
			float touchAngle = angleOf(event.getX() - computeCenterX(), event.getY() - computeCenterX());
			float handAngle;
			for (handAngle = touchAngle - touchStartAngle + ChangeClockActivity.this.handStartAngle; handAngle < 0.0F; handAngle += 360.0F) {}
			for (; handAngle >= 360.0F; handAngle -= 360.0F) {}
			// The release value is written to pickedTime; RequestCurrentTimeTouchUp then rounds
			// timeHand and animates to it.
			if (ChangeClockActivity.this.dragMode)
			{
				if (draggingHour) {
					getPickedTime().hour = ClockMath.degreesToHour(handAngle);
				} else {
					getPickedTime().minute = ClockMath.degreesToMinute(handAngle);
				}
				setAction(ClockRequest.RequestCurrentTimeTouchUp.ordinal());
			}
			else if (ChangeClockActivity.this.alarmState)
			{
				alarmValue = ClockMath.degreesToMinute(handAngle);
				setAction(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
				ChangeClockActivity.this.setSeparatorBlink(true);
			}
			return true;
		}
	}

	class ClockUpdater implements Runnable {
		/**
		 * Copy of pendingAction taken when the updater was posted. setAction during this run
		 * changes only the next run.
		 */
		int state;

		public void setState(int state) {
			this.state = state;
		}

		@Override
		public void run() {
			// The lockout counter is refreshed on every run, whatever the request.
			ChangeClockActivity.this.updateHackerCountdown();
			switch (ClockRequest.values()[this.state]) {
				case RequestUpdateTime:
					// Continuous mode, so the hour and minute hands move smoothly with the
					// seconds.
					getCurrentTime().setFromCalendar(Calendar.getInstance(), true);
					ChangeClockActivity.this.updateClock(getCurrentTime(), null);
					break;
				case RequestZeroTimeAnimation:
					// Finishing waits for the zero animation: the success value is used up (-1)
					// and Finish runs on the next update.
					if (!ChangeClockActivity.this.dragMode && ChangeClockActivity.this.checkResult > 0) {
						ChangeClockActivity.this.checkResult = -1;
						setAction(ClockRequest.Finish.ordinal());
					}
					if (!ChangeClockActivity.this.dragMode && ChangeClockActivity.this.checkResult == -2) {
						ChangeClockActivity.this.checkResult = -1;
						setAction(ClockRequest.RESET.ordinal());
					}
					ChangeClockActivity.this.updateClock(ChangeClockActivity.this.getDefaultHand(), getPickedTime());
					break;
				case RequestCurrentTimeMoving:
					ChangeClockActivity.this.updateClock(getTimeHand(), null);
					break;
				case RequestCurrentTimeTouchUp:
					// Snaps to whole values: hour 11.6 rounds to 12, which wraps to 0; minute 59.7
					// rounds to 60, which wraps to 0.
					ClockTime pickedtime = getTimeHand();
					float hour = Math.round(pickedtime.hour);
					pickedtime.hour = hour;
					if (hour > 11.0F) {
						pickedtime.hour = hour - 12.0F;
					}
					float minute = Math.round(pickedtime.minute);
					pickedtime.minute = minute;
					if (minute > 59.0F) {
						pickedtime.minute = minute - 60.0F;
					}
					ChangeClockActivity.this.updateClock(pickedtime, getPickedTime());
					setAction(ClockRequest.RequestCurrentTimeMoving.ordinal());
					// timeHand is synced with the committed time so the next drag starts from it.
					getTimeHand().copyFrom(getPickedTime());
					break;
				case RequestCurrentAlarmMoving:
					// Previous -1 means no reschedule and a jump without animation while the
					// finger moves.
					ChangeClockActivity.this.moveAlarm(alarmTarget, -1.0F);
					break;
				case RequestCurrentAlarmTouchUp:
					// The release rounds to a whole unit and wraps 60 to 0, commits it with
					// animation, then returns to the wall-clock display.
					int rounded = Math.round(alarmTarget);
					int position = rounded > 59 ? rounded - 60 : rounded;
					ChangeClockActivity.this.moveAlarm(position, alarmValue);
					setAction(ClockRequest.RequestUpdateTime.ordinal());
					break;
				case Finish:
					ChangeClockActivity.this.finishWithAd();
					break;
				default:
					break;
			}
		}
	}

	class AnimationEndListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			ChangeClockActivity.this.redrawHands();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	// Pedidos de atualização do relógio.
	enum ClockRequest {
		/**
		 * Ordinal 0. It is also the initial pendingAction, and ClockUpdater does nothing for it
		 * but refresh the countdown.
		 */
		Nothing,
		RequestUpdateTime,
		RequestZeroTimeAnimation,
		RequestCurrentTimeMoving,
		RequestCurrentTimeTouchUp,
		RequestCurrentAlarmMoving,
		RequestCurrentAlarmTouchUp,
		Finish,
		RESET
	}

	// Alterna o modo de arrastar os ponteiros.
	class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ChangeClockActivity.this.toggleDragMode();
		}
	}

	// Um ClockTime com hora, minuto e segundo dos ponteiros do relógio.
	static class ClockTime {
		public boolean isAm;
		/**
		 * Hours on a 0–11 dial as a float, so dragged positions between hours are possible until
		 * rounding.
		 */
		public float hour;
		public float minute;
		/**
		 * When true, the minute and hour hands include the fraction from the smaller unit.
		 */
		public boolean continuous;
		public float second;

		boolean sameAs(ClockTime other) {
			// Exact float equality on every field; any difference counts as a change and starts an
			// animation.
			return (this.hour == other.hour) && (this.minute == other.minute) && (this.second == other.second) && (this.isAm == other.isAm) &&
					(this.continuous == other.continuous);
		}

		void setFromCalendar(Calendar calendar, boolean continuous) {
			// HOUR is the 12-hour value (0–11), and AM_PM 0 is AM.
			this.hour = calendar.get(Calendar.HOUR);
			this.minute = calendar.get(Calendar.MINUTE);
			this.second = calendar.get(Calendar.SECOND);
			this.isAm = (calendar.get(Calendar.AM_PM) == 0);
			this.continuous = continuous;
		}

		void copyFrom(ClockTime other) {
			this.hour = other.hour;
			this.minute = other.minute;
			this.second = other.second;
			this.isAm = other.isAm;
			this.continuous = other.continuous;
		}
	}

	class DialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	class ClearDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... voids) {
			// Each store is created and opened on its own, with failures ignored, so one failing
			// store does not stop the others being wiped. cleanAll may receive null for any store
			// that failed.
			ContentsDataSource dataSource = null;
			ContentsCleaner cleaner = null;
			AlarmStore alarmStore = null;
			TimeStore timeStore = null;
			try {
				dataSource = new ContentsDataSource(ChangeClockActivity.this.getApplicationContext());
				try {
					dataSource.open();
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}
			try {
				cleaner = new ContentsCleaner(ChangeClockActivity.this.getApplicationContext());
				try {
					cleaner.open();
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}
			try {
				alarmStore = new AlarmStore(ChangeClockActivity.this.getApplicationContext());
				try {
					alarmStore.open();
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}
			try {
				timeStore = new TimeStore(ChangeClockActivity.this.getApplicationContext());
				try {
					timeStore.open();
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}
			try {
				((TimeLockApplication) ChangeClockActivity.this.getApplication()).cleanAll(dataSource, cleaner, alarmStore, timeStore);
			} catch (Exception ignored) {
			}
			// Each close is wrapped separately; a null store or a failed close is ignored.
			try {
				dataSource.close();
			} catch (Exception ignored) {
			}
			try {
				cleaner.close();
			} catch (Exception ignored) {
			}
			try {
				alarmStore.close();
			} catch (Exception ignored) {
			}
			try {
				timeStore.close();
			} catch (Exception ignored) {
			}
			return Integer.valueOf(0);
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}

	class CameraErrorCallback implements Camera.ErrorCallback
	{
		private final int cameraId;

		CameraErrorCallback(int cameraId)
		{
			this.cameraId = cameraId;
		}

		@Override
		public void onError(int error, Camera camera)
		{
			// After a camera error the camera is released and the same camera id is opened again
			// into the activity field.
			ChangeClockActivity.this.camera.release();
			ChangeClockActivity.this.camera = Camera.open(this.cameraId);
		}
	}
}
