/*
 * Application class for the app. In attachBaseContext it sets up the daemon client and multidex.
 * In onCreate it stores itself as the static instance and, only in the main process, initializes
 * analytics, database, image loading and ad priority. It also registers call, SMS, contact and
 * theme observers, schedules a periodic job, and queues delayed service start-up plus a Wi‑Fi-only
 * GIF download. getInstance returns null until onCreate runs, and several init steps read it, so
 * instance must be set before initIfMainProcess. Listeners added with addListener, along with the
 * theme and contact observers, are released in onTerminate.
 */
package com.altetec.dialer.callsplash.colorphone.app;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.fentedex.ads.priority.AdPriorityListener;
import com.fentedex.ads.priority.AdPriorityManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.shamanland.fonticon.FontIconTypefaceHolder;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactWatcher;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.manager.ServiceStarter;
import com.altetec.dialer.callsplash.colorphone.manager.flash.FlashLightController;
import com.altetec.dialer.callsplash.colorphone.manager.ScreenReceiverManager;
import com.altetec.dialer.callsplash.colorphone.manager.GifDownloadManager;
import com.altetec.dialer.callsplash.colorphone.manager.DatabaseManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeContentProvider;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeMessageHandler;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeSettingObserver;
import com.altetec.dialer.callsplash.colorphone.manager.SmsReceiverManager;
import com.altetec.dialer.callsplash.colorphone.manager.CallController;
import com.altetec.dialer.callsplash.colorphone.manager.AppEventHandler;
import com.altetec.dialer.callsplash.colorphone.manager.NotificationScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.AppVersionLogger;
import com.altetec.dialer.callsplash.colorphone.service.JobSchedulerService;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.NetworkUtil;
import com.altetec.dialer.callsplash.colorphone.util.ProcessUtil;
import com.altetec.dialer.callsplash.colorphone.util.SyncTimeUtil;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;
import com.third.marsdaemon.DaemonClient;
import com.third.marsdaemon.DaemonConfigurations;

import java.util.concurrent.ConcurrentLinkedQueue;

import thirdparty.daemon.BaseRunReceiver;
import thirdparty.daemon.DaemonService;
import thirdparty.daemon.RemoteRunReceiver;
import thirdparty.daemon.RemoteService;

public class ApplicationEx extends Application {
    private static final int JOB_ID = 1;
    /**
     * Set in onCreate before any initialization reads it through getInstance.
     */
    private static ApplicationEx instance;
    private ThemeSettingObserver themeObserver;
    private AdPriorityManager adManager;
    private DaemonClient daemonClient;

    /**
     * Processes other than the main one, such as the ":base" and ":daemon" processes named in
     * createDaemonConfigurations, skip all of the initialization below.
     */
    private void initIfMainProcess() {
        if (ProcessUtil.isMainProcess(this)) {
            initMainProcess();
        }
    }

    private void initMainProcess() {
        initServices();
        scheduleDelayedTasks();
    }

    /**
     * initImageLoader receives getInstance(), which is non-null only because onCreate has already
     * assigned instance. themeObserver is kept in a field so releaseResources can unregister it
     * later.
     */
    private void initServices() {
        Analytics.init();
        DatabaseManager.getInstance().init();
        FontIconTypefaceHolder.init(getAssets(), "icons.ttf");
        CallController.getInstance().registerCallReceiver();
        SmsReceiverManager.getInstance().registerMessageReceiver();
        ScreenReceiverManager.getInstance();
        initImageLoader(getInstance());
        AppEventHandler.getInstance();
        NotificationScheduler.getInstance();
        AppVersionLogger.getInstance().logVersion();
        initAdPriority();
        ContactWatcher.getInstance().registerContentObserver();
        themeObserver = new ThemeSettingObserver(new ThemeMessageHandler());
        getContentResolver().registerContentObserver(ThemeContentProvider.contentUri, true, themeObserver);
        initChannel();
        scheduleJob();
    }

    /**
     * Runs only when the server config enables it and on API 21 or above, where JobScheduler
     * exists.
     */
    private void scheduleJob() {
        if (ServerConfig.getInstance().enableJobScheduler()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // The job id is fixed, so each new process finds the job of the last one, and the
                // period is 120000 ms (2 minutes).
                JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(getPackageName(), JobSchedulerService.class.getName())).setPeriodic(120000).build();
                // Cancelling first replaces any job left with the same id. Exceptions from
                // schedule are swallowed so start-up continues without the job.
                jobScheduler.cancel(JOB_ID);
                try {
                    jobScheduler.schedule(jobInfo);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * After 2000 ms, starts services, reports retention and creates the flash controller
     * singleton. The network task is queued separately with its own delay.
     */
    private void scheduleDelayedTasks() {
        TaskScheduler.schedule(2000, new Runnable() {
            @Override
            public void run() {
                ServiceStarter.startAllServiceIfNeed(instance);
                RetentionReporter.reportRetention();

                FlashLightController.getInstance();
            }
        });

        scheduleNetworkTask();
    }

    private void scheduleNetworkTask() {
        // The delay is 0 only when the device is connected and on Wi‑Fi; otherwise it is 5 * 60 *
        // 1000 = 300000 ms. The task rechecks at run time, so if Wi‑Fi is still absent after the
        // wait nothing downloads and no retry is queued here.
        TaskScheduler.schedule((!NetworkUtil.isConnected(getInstance()) || !NetworkUtil.isConnectedWifi(getInstance())) ? 5 * 60 * 1000 : 0, new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isConnected(getInstance()) && NetworkUtil.isConnectedWifi(getInstance())) {
                    GifDownloadManager.getInstance().tryBatchDownload();
                }
            }
        });
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    /**
     * A concurrent queue lets listeners be added while releaseResources iterates over it.
     */
    private ConcurrentLinkedQueue<AppCloseListener> appCloseListeners = new ConcurrentLinkedQueue<>();

    /**
     * A listener already present by equals is not added again, so it is notified once per close.
     */
    public void addListener(AppCloseListener listener) {
        if (!appCloseListeners.contains(listener)) {
            appCloseListeners.add(listener);
        }
    }

    /**
     * Notifies each listener, then clears the queue so none is kept, and unregisters the theme and
     * contact observers.
     */
    private void releaseResources() {
        for (AppCloseListener l : appCloseListeners) {
            l.onAppClose();
        }
        appCloseListeners.clear();
        if (themeObserver != null) {
            getContentResolver().unregisterContentObserver(themeObserver);
        }

        ContactWatcher.getInstance().unregisterContentObserver();
    }

    /**
     * Held only in memory and starting at 0, so the first priority load in a process always passes
     * the five-minute check.
     */
    private long lastAdConfigRefreshTime;

    /**
     * The channel, timing and cached config are set on the manager before the listener is
     * attached, and getAdPriorityData runs last so its result reaches the listener.
     * onPriorityLoaded applies the new config at most once per 300000 ms. It also stores the time
     * in the preference that tryRefreshAdPriorityConfig reads.
     */
    private void initAdPriority() {
        adManager = AdPriorityManager.getInstance(this);
        adManager.setChannel(InstallInfo.getChannel(this));
        adManager.setSubChannel(InstallInfo.getSubChannel());
        adManager.setFirstSynServerConfigTime(SyncTimeUtil.getFirstSyncTime());
        adManager.setIsSeparate(false);
        com.altetec.dialer.callsplash.colorphone.ads.AdPriorityManager.getInstance().initFromConfigCache(adManager);
        adManager.setFirstLaunch(InstallInfo.getFirstInstallTime());
        adManager.setAdPriorityListener(new AdPriorityListener() {
            @Override
            public void onPriorityError(int errorCode) {

            }

            @Override
            public void onPriorityLoaded() {
                if (System.currentTimeMillis() - lastAdConfigRefreshTime >= 5 * 60 * 1000L) {
                    lastAdConfigRefreshTime = System.currentTimeMillis();
                    com.altetec.dialer.callsplash.colorphone.ads.AdPriorityManager.getInstance().updateConfig(adManager);
                    PreferenceHelper.setLong("LAST_REFRESH_AD_PRIORITY_CONFIG_TIME", System.currentTimeMillis());
                }
            }
        });
        adManager.getAdPriorityData();
    }

    /**
     * Uses thread priority 3 and keeps one size per image URI in the memory cache. The disk cache
     * holds up to 50 MB under MD5 file names, and LIFO ordering loads the most recently requested
     * images first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Describes two processes: ":base", running RemoteService with BaseRunReceiver, and ":daemon",
     * running DaemonService with RemoteRunReceiver. The third argument is null.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration persistentConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.altetec.dialer.callsplash.colorphone:base",
                RemoteService.class.getCanonicalName(),
                BaseRunReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration daemonAssistantConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.altetec.dialer.callsplash.colorphone:daemon",
                DaemonService.class.getCanonicalName(),
                RemoteRunReceiver.class.getCanonicalName());

        return new DaemonConfigurations(persistentConfig, daemonAssistantConfig, null);
    }

    private void initChannel() {
        // Looks up the install channel values; the results are not used here
        Context context = getApplicationContext();
        String channel = InstallInfo.getChannel(context);
        String subChannel = InstallInfo.getSubChannel();
    }

    /**
     * attachBaseContext runs before onCreate in every process of the app, so the daemon client is
     * set up in each process, not only the main one. MultiDex is installed after it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        daemonClient = new DaemonClient(createDaemonConfigurations());
        daemonClient.onAttachBaseContext(base);
        MultiDex.install(this);
    }

    public SharedPreferences getGlobalSettingPreference() {
        // Private preference file named "local_preference_file".
        return getSharedPreferences("local_preference_file", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede initIfMainProcess, since the init steps read the static instance.
        instance = this;

        initIfMainProcess();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseResources();
    }

    /**
     * Does nothing until initAdPriority has created adManager in the main process. It refreshes
     * only when more than 30 minutes (1800000 ms) have passed since the stored time; a stored 0
     * means the first call always refreshes.
     */
    public void tryRefreshAdPriorityConfig() {
        if (adManager != null) {
            long lastRefreshConfigTime = PreferenceHelper.getLong("LAST_REFRESH_AD_PRIORITY_CONFIG_TIME", 0);
            if (System.currentTimeMillis() - lastRefreshConfigTime > 30 * 60 * 1000L) {
                adManager.getAdPriorityData();
            }
        }
    }

    /**
     * Implemented by parts of the app that need to release work when releaseResources runs.
     */
    public interface AppCloseListener {
        void onAppClose();
    }
}
