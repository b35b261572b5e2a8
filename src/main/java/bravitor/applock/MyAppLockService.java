/*
 * Keeps chosen apps behind a lock screen by running as a foreground service that polls the
 * foreground app every 500 ms on a Timer thread. AppCheckTask asks ImageUtils for the current
 * package and, when it is in the static lockedPackages list and isn't the launcher, opens either
 * LockPatternActivity or AppLockActivity. The list is filled by loadLockedPackages in onCreate,
 * again once each time the screen goes off, and on broadcasts handled by ActionReceiver, which can
 * also stop the service or drop one package from the in-memory list. An empty list stops the
 * service, and onTaskRemoved and onDestroy try to get it running again otherwise.
 */
package bravitor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import krk.applock.lockpattern.LockPatternActivity;
import krk.timerlock.timervault.R;
import krk.timerlock.timervault.ResetActivity;
import krk.timerlock.timervault.SplashScreenActivity;

import utils.ImageUtils;
import helpers.LockManager;

public class MyAppLockService extends Service {

	/**
	 * Shared between the Timer thread and the main thread. onCreate fills it before the timer is
	 * scheduled, so the first tick never sees it null.
	 */
	public static ArrayList<String> lockedPackages;
	public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	
	SharedPreferences prefs;
	BroadcastReceiver actionReceiver;
	/**
	 * Set false on every screen-on tick and true after a load, so while the screen stays off the
	 * list is reloaded only on the first tick.
	 */
	private boolean listLoaded;
	PowerManager powerManager;
	UsageStatsManager mUsageStatsManager;
	
	private boolean helperStarted = false;
	/**
	 * True once a lock screen has been launched; a later return to the launcher clears it and may
	 * reload the list.
	 */
	private static boolean lockShown;
	/**
	 * Written just before each lock screen launch, holding the package that triggered it.
	 */
	public static String currentPackage;
	String homePackage;
	/**
	 * Set only by stopMonitoring; onDestroy reads it to tell a requested stop from any other
	 * destroy.
	 */
	boolean stopping;
	
	Timer monitorTimer;
	TimerTask monitorTask;
	NotificationManager notificationManager;
	
	// Polls the foreground app and shows the lock screen for locked packages
	class AppCheckTask extends TimerTask {
		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
		public void run() {
			// Screen off skips the foreground check entirely and only refreshes the list.
			if (ImageUtils.isScreenOn(powerManager)) {
				listLoaded = false;
				String foregroundPackage ="";
				// Exceptions are swallowed because an uncaught exception in a TimerTask cancels
				// the whole Timer and would end monitoring.
				try {
					foregroundPackage = ImageUtils.getForegroundPackage(mUsageStatsManager,getApplicationContext());
				} catch (Exception e) {
				}

				if (foregroundPackage!=null) {
					// Reloading here restores packages removed by unlockPackage. With
					// "immediately" false they stay unlocked until the next screen-off or refresh
					// reload.
					if (lockShown && foregroundPackage.equals(homePackage)) {
						if(prefs.getBoolean("immediately", true)) {
							LockManager appLockManager = new LockManager(getApplicationContext());
							lockedPackages = appLockManager.getLockedPackages();
						}
						lockShown = false;
					}

					// The launcher package is never locked, even if it appears in the list.
					if (!foregroundPackage.equals(homePackage) && lockedPackages.contains(foregroundPackage)) {
						UsageEvents.Event event;
						if(sdkVersion  >= Build.VERSION_CODES.M) {
							long currTime = System.currentTimeMillis();
							// The window covers the last 10 seconds, e.g. currTime 100,000 ms
							// reads events from 90,000 to 100,000.
							UsageEvents usageEvents = mUsageStatsManager.queryEvents(currTime - 1000 * 10, currTime);
							event = new UsageEvents.Event();

							Log.i("MyPackage", foregroundPackage + " abc " + homePackage);
							while (usageEvents.hasNextEvent()) {
								usageEvents.getNextEvent(event);
							}

							currentPackage = foregroundPackage;
							// The "isPattern" preference picks the pattern screen; otherwise
							// AppLockActivity is used.
							if (prefs.getBoolean("isPattern", false)) {
								launchPatternLock(foregroundPackage);

                            } else {
                                Intent lockIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                                // NEW_TASK is needed to start an activity from the application
                                // context; REORDER_TO_FRONT brings an existing instance forward.
                                lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                lockIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getApplicationContext().startActivity(lockIntent);
                            }
                            lockShown = true;

						}

						else {

							currentPackage = foregroundPackage;
							if (prefs.getBoolean("isPattern", false)) {
								launchPatternLock(foregroundPackage);

							} else {
                                Intent lockIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                                lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                lockIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getApplicationContext().startActivity(lockIntent);
                            }
							lockShown = true;
						}
					}
				}

			} else {
				if (!listLoaded) {
					loadLockedPackages();
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Prefs and system managers are set before initService. mUsageStatsManager stays null
		// below Lollipop.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mUsageStatsManager = (UsageStatsManager)getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
		
		initService();
		
		Intent homeIntent=new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Resolved once per service start, so a default launcher changed later is not seen until
        // the service is recreated.
        homePackage = resolveInfo.activityInfo.packageName;
		
		actionReceiver = new ActionReceiver();
		IntentFilter actionFilter = new IntentFilter(ImageUtils.ACTION_REFRESH_LIST);
		actionFilter.addAction(ImageUtils.ACTION_STOP_SERVICE);
		actionFilter.addAction(ImageUtils.ACTION_UNLOCK_PACKAGE);
		// Both paths register as not exported, so only broadcasts from this app reach
		// ActionReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		
		loadLockedPackages();
		
		monitorTask = new AppCheckTask();
		monitorTimer = new Timer();
		// First run after 500 ms, then every 500 ms on the Timer's own background thread.
		monitorTimer.schedule(monitorTask, 500, 500);
		

		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// stopMonitoring may already have unregistered the receiver, in which case this throws and
		// is caught.
		try {
			if(actionReceiver!=null) {
				unregisterReceiver(actionReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			monitorTimer.cancel();
			monitorTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A destroy that didn't come through stopMonitoring sends this broadcast.
		if(!stopping) {
			sendBroadcast(new Intent("krk.unstoppable.service"));
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		// The list is reloaded from LockManager, and a restart is scheduled only if at least one
		// package is locked.
		try {
			LockManager appLockManager = new LockManager(getApplicationContext());
			lockedPackages = appLockManager.getLockedPackages();
			if(lockedPackages.size() >= 1){
				Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
				restartServiceIntent.setPackage(getPackageName());
				PendingIntent restartServicePendingIntent;
				// From S on, a PendingIntent must state its mutability explicitly.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_MUTABLE);
				} else {
					restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
				}

				AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device; e.g. elapsedRealtime 50,000 fires at
				// 51,000 or later.
				alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
			}
		}catch (Exception e){}
		super.onTaskRemoved(rootIntent);
	}
	
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, while AppCheckTask reads the same list on the Timer thread.
			if(intent.getAction().equals(ImageUtils.ACTION_REFRESH_LIST)) {
				loadLockedPackages();
			} else if(intent.getAction().equals(ImageUtils.ACTION_STOP_SERVICE)) {
				stopMonitoring();
			} else if(intent.getAction().equals(ImageUtils.ACTION_UNLOCK_PACKAGE)) {
				unlockPackage(intent.getStringExtra("packName"));
			}
		}
	}
	
	/**
	 * Opens the pattern check for packageName and hands it a PendingIntent to ResetActivity for
	 * the forgot-pattern path.
	 */
	private void launchPatternLock(String packageName) {
        Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
        intent.putExtra("isFromReset", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent forgotPatternIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            forgotPatternIntent = PendingIntent.getActivity(getApplicationContext(), 12345,
                    intent, PendingIntent.FLAG_MUTABLE);

        } else {
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 12345 so
            // the extras are fresh.
            forgotPatternIntent = PendingIntent.getActivity(getApplicationContext(), 12345,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The variable is reused; the reset intent is already captured in forgotPatternIntent.
        intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class);
        intent.putExtra("packName", packageName);
        // Stealth mode is read from prefs at each launch, so a change applies to the next lock.
        intent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        intent.putExtra("isFromLock", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, forgotPatternIntent);
        startActivity(intent);
    }
	
	private void initService() {
		// startForeground runs before the helper starts and before any other setup in onCreate.
		startForegroundNotification();
		if(!helperStarted) {
			HelperService.startHelperService(this);
		}
	}
	
	@SuppressLint("InlinedApi")
	private void startForegroundNotification() {
		// Tapping the notification opens SplashScreenActivity in a new task.
		Intent intent = new Intent(this, SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = getString(R.string.app_name);
	    CharSequence content = getString(R.string.noti_content);
	    Notification notification;
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	// Creating a channel that already exists keeps its user-set settings, so repeating
	    	// this on each onCreate is harmless.
	    	String channelId = "1";
		    NotificationChannel notificationChannel = new NotificationChannel(channelId, title,NotificationManager.IMPORTANCE_DEFAULT);
		    
		    notificationChannel.enableLights(true);
		    notificationChannel.setLightColor(Color.BLUE);
		    notificationChannel.setShowBadge(true);

		    notificationManager.createNotificationChannel(notificationChannel);

		    Notification.Builder builder = new Notification.Builder(this, channelId)
		            .setSmallIcon(R.drawable.ic_transparent)
		            .setContentTitle(title)
		            .setContentText(content)
		            .setWhen(System.currentTimeMillis())
		            .setContentIntent(pendingIntent)
		            .setOngoing(true)   // Can't be swiped to dismiss
		            .setPriority(Notification.PRIORITY_DEFAULT);
		    
		    notification = builder.build(); 
	    } else {
	    	// Before O, notifications have no channel and use the plain builder.
	    	Notification.Builder builder = new Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_transparent)
            .setContentTitle(title)
            .setContentText(content)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .setOngoing(true)   // Can't be swiped to dismiss
            .setPriority(Notification.PRIORITY_DEFAULT);
    
    		notification = builder.build();
	    }
	    
	    // The same id must be used to update this notification; stopForeground(true) in
	    // stopMonitoring removes it.
	    startForeground(11259186, notification);
	}
	
	/**
	 * stopping must be set before stopSelf so onDestroy skips the restart broadcast; the timer
	 * itself is cancelled in onDestroy.
	 */
	private void stopMonitoring() {
		stopping = true;
		unregisterReceiver(actionReceiver);
    	stopForeground(true);
    	stopSelf();
	}
	
	/**
	 * Replaces the list with a fresh one from LockManager. Called from the main thread and the
	 * Timer thread; an empty result stops the whole service.
	 */
	public void loadLockedPackages() {
		LockManager appLockManager = new LockManager(getApplicationContext());
		lockedPackages = appLockManager.getLockedPackages();
		Log.i("My App ",""+lockedPackages.size());

		if(lockedPackages.size() == 0) {
			stopMonitoring();
		}
		listLoaded = true;
	}
	
	/**
	 * Changes only the in-memory list, so the package is locked again after the next reload; a
	 * null or absent name changes nothing.
	 */
	private void unlockPackage(String packName) {
		lockedPackages.remove(packName);
	}

	
}
