package bravitor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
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

	public static ArrayList<String> lockedPackages;
	public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	
	SharedPreferences prefs;
	BroadcastReceiver actionReceiver;
	private boolean listLoaded;
	PowerManager powerManager;
	UsageStatsManager mUsageStatsManager;
	
	private boolean helperStarted = false;
	private static boolean lockShown;
	public static String currentPackage;
	String homePackage;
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
			if (ImageUtils.isScreenOn(powerManager)) {
				listLoaded = false;
				final String getLaunchPack;

				String myPack ="";
				try {
					myPack = ImageUtils.getForegroundPackage(mUsageStatsManager,getApplicationContext());
				} catch (Exception e1) {
				}
				getLaunchPack = myPack;

				if (getLaunchPack!=null) {
					if (lockShown && getLaunchPack.equals(homePackage)) {
						if(prefs.getBoolean("immediately", true)) {
							LockManager appLockManager = new LockManager(getApplicationContext());
							lockedPackages = appLockManager.getLockedPackages();
						}
						lockShown = false;
					}

					if (!getLaunchPack.equals(homePackage) && lockedPackages.contains(getLaunchPack)) {
						UsageEvents.Event event;
						if(sdkVersion  >= 23) {
							long currTime = System.currentTimeMillis();
							UsageEvents usageEvents = mUsageStatsManager.queryEvents(currTime - 1000 * 10, currTime);
							event = new UsageEvents.Event();

							Log.i("MyPackage", getLaunchPack + " abc " + homePackage);
							while (usageEvents.hasNextEvent()) {
								usageEvents.getNextEvent(event);
							}

							currentPackage = getLaunchPack;
							if (prefs.getBoolean("isPattern", false)) {
								launchPatternLock(getLaunchPack);

                            } else {
                                Intent lockIntent = new Intent(getApplicationContext(), AppLockActivity.class);
                                lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                lockIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getApplicationContext().startActivity(lockIntent);
                            }
                            lockShown = true;

						}

						else {

							currentPackage = getLaunchPack;
							if (prefs.getBoolean("isPattern", false)) {
								launchPatternLock(getLaunchPack);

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
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mUsageStatsManager = (UsageStatsManager)getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
		
		initService();
		
		Intent i=new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        homePackage = resolveInfo.activityInfo.packageName;
		
		actionReceiver = new ActionReceiver();
		IntentFilter actionFilter = new IntentFilter(ImageUtils.ACTION_REFRESH_LIST);
		actionFilter.addAction(ImageUtils.ACTION_STOP_SERVICE);
		actionFilter.addAction(ImageUtils.ACTION_UNLOCK_PACKAGE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		
		loadLockedPackages();
		
		monitorTask = new AppCheckTask();
		monitorTimer = new Timer();
		monitorTimer.schedule(monitorTask, 500, 500);
		

		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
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
		
		if(!stopping) {
			Intent restartActivityIntent = new Intent("krk.unstoppable.service");
			sendBroadcast(restartActivityIntent);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		try {
			LockManager appLockManager = new LockManager(getApplicationContext());
			lockedPackages = appLockManager.getLockedPackages();
			if(lockedPackages.size() >= 1){
				Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
				restartServiceIntent.setPackage(getPackageName());
				PendingIntent restartServicePendingIntent;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_MUTABLE);
				} else {
					restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
				}

				AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
				alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
			}
		}catch (Exception e){}
		super.onTaskRemoved(rootIntent);
	}
	
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ImageUtils.ACTION_REFRESH_LIST)) {
				loadLockedPackages();
			} else if(intent.getAction().equals(ImageUtils.ACTION_STOP_SERVICE)) {
				stopMonitoring();
			} else if(intent.getAction().equals(ImageUtils.ACTION_UNLOCK_PACKAGE)) {
				String packName = intent.getStringExtra("packName");
				unlockPackage(packName);
			}
		}
	}
	
	private void launchPatternLock(String packageName) {
        Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
        intent.putExtra("isFromReset", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pintent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pintent = PendingIntent.getActivity(getApplicationContext(), 12345,
                    intent, PendingIntent.FLAG_MUTABLE);

        } else {
            pintent = PendingIntent.getActivity(getApplicationContext(), 12345,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class);
        intent.putExtra("packName", packageName);
        intent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        intent.putExtra("isFromLock", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pintent);
        startActivity(intent);
    }
	
	private void initService() {
		startForegroundNotification();
		if(!helperStarted) {
			HelperService.startHelperService(this);
		}
	}
	
	@SuppressLint("InlinedApi")
	private void startForegroundNotification() {
		Intent intent = new Intent(this, SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence NotiTitle = getString(R.string.app_name);
	    CharSequence NotiContent = getString(R.string.noti_content);
	    Notification notification;
	    
	    if (Build.VERSION.SDK_INT >= 26) {
	    	String CHANNEL_ID = "1";
		    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NotiTitle,NotificationManager.IMPORTANCE_DEFAULT);
		    
		    notificationChannel.enableLights(true);
		    notificationChannel.setLightColor(Color.BLUE);
		    notificationChannel.setShowBadge(true);

		    notificationManager.createNotificationChannel(notificationChannel);

		    Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
		            .setSmallIcon(R.drawable.ic_transparent)
		            .setContentTitle(NotiTitle)
		            .setContentText(NotiContent)
		            .setWhen(System.currentTimeMillis())
		            .setContentIntent(pendingIntent)
		            .setOngoing(true)   // Can't be swiped to dismiss
		            .setPriority(Notification.PRIORITY_DEFAULT);
		    
		    notification = builder.build(); 
	    } else {
	    	Notification.Builder builder = new Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_transparent)
            .setContentTitle(NotiTitle)
            .setContentText(NotiContent)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .setOngoing(true)   // Can't be swiped to dismiss
            .setPriority(Notification.PRIORITY_DEFAULT);
    
    		notification = builder.build();
	    }
	    
	    startForeground(11259186, notification);
	}
	
	private void stopMonitoring() {
		stopping = true;
		unregisterReceiver(actionReceiver);
    	stopForeground(true);
    	stopSelf();
	}
	
	public void loadLockedPackages() {
		LockManager appLockManager = new LockManager(getApplicationContext());
		lockedPackages = appLockManager.getLockedPackages();
		Log.i("My App ",""+lockedPackages.size());

		if(lockedPackages.size() == 0) {
			stopMonitoring();
		}
		listLoaded = true;
	}
	
	private void unlockPackage(String packName) {
		lockedPackages.remove(packName);
	}

	
}
