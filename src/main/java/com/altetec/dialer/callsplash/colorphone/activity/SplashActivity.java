/*
 * Shows a splash screen that loads one native ad, decides when to leave, and hands off to the
 * new-user guide screen or MainActivity. onCreate marks a never-counted launch on the install day
 * as a new user, starts a fallback timeout and, for new users, an animated guide; onResume loads
 * the ad once. A loaded ad starts a close countdown, then a show timer that sets splashTimeUp and
 * leaves unless paused or the ad was clicked; in those cases onResume leaves later. For new users,
 * the ad countdown and the timeout exit wait until shrinkAndHide ends the guide. The AtomicBoolean
 * fields are the state these callbacks share.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.HomeKeyEvent;
import com.altetec.dialer.callsplash.colorphone.manager.KeepSplashHelper;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.IntentHelper;
import com.altetec.dialer.callsplash.colorphone.util.NetworkUtil;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read once at class load from ServerConfig; startSplashTimer subtracts 1000 or 4000 ms from
	 * it to get the remaining wait.
	 */
	private static final long splashAdShowTime = ServerConfig.getInstance()
			.splashAdShowTime();

	/**
	 * Scheduled in onCreate; if no ad has loaded when it fires, it marks timedOut and leaves at
	 * once for a returning user, while for a new user shrinkAndHide does the leaving.
	 */
	Runnable timeoutRunnable;
	// 1: no ad yet, 2: ad loaded, 3: show timer started
	private int adState = 1;
	/**
	 * Set true on the first onAdLoaded; it blocks handling of any later load and tells
	 * shrinkAndHide whether to start the countdown.
	 */
	AtomicBoolean adLoaded = new AtomicBoolean(false);
	/**
	 * Set when the show timer expires; if the activity was paused at that moment, onResume does
	 * the leaving instead.
	 */
	private AtomicBoolean splashTimeUp = new AtomicBoolean(false);
	private AtomicBoolean paused = new AtomicBoolean(false);
	private AtomicBoolean launchDone = new AtomicBoolean(false);
	private long constructTime = System.currentTimeMillis();
	/**
	 * True from onCreate for a first-launch user until shrinkAndHide finishes the guide; it defers
	 * the ad countdown and the timeout exit and picks the 4000 ms rather than 3000 ms timeout.
	 */
	private AtomicBoolean isNewUser = new AtomicBoolean(false);
	/**
	 * Set by timeoutRunnable when no ad arrived in time, so shrinkAndHide knows to leave once the
	 * guide is gone.
	 */
	private AtomicBoolean timedOut = new AtomicBoolean(false);

	/**
	 * Static so other code can ask whether a splash is up; true from onCreate until a finishing
	 * onPause or onDestroy.
	 */
	public static boolean isSplashActive;
	/**
	 * Gates the close button; set only when the show timer starts or the keep-splash branch runs,
	 * so the button does nothing before the countdown ends.
	 */
	private boolean skipEnabled;
	/**
	 * Set by a click on the ad; it stops the show timer from leaving and makes the next onResume
	 * leave instead, after which it is cleared.
	 */
	private boolean adClicked;

	/**
	 * Binds the splash layouts to the ad adapter and routes its load, error and click callbacks
	 * into the activity's flags.
	 */
	private class SplashNativeAd extends AdViewBinder {
		public SplashNativeAd(View rootView, String fbKey,
				String admobKey, int admobType, String adxKey,
				String mopubKey, String mopubNativeKey, String mopub50Key,
				boolean isBanner) {
			super(rootView, fbKey, admobKey, admobType, adxKey,
					mopubKey, mopubNativeKey, mopub50Key, isBanner,
					"SERVER_KEY_SPLASH");
		}

		@Override
		public int getFbViewRes() {
			return R.layout.layout_facebook_ad_splash;
		}

		@Override
		public int getAdmobViewRes(int adType, boolean isAppInstall) {
			if (isAppInstall) {
				return R.layout.layout_admob_advanced_app_install_ad_for_splash;
			} else {
				return R.layout.layout_admob_advanced_content_ad_for_splash;
			}
		}

		@Override
		public boolean isFacebookIconClickable() {
			// Placement 1001 is the same key used for the ad unit IDs in loadSplashAd; each
			// clickable check reads ClickableConfig for it.
			return ClickableConfig.getInstance().isIconClickable(1001);
		}

		@Override
		public boolean isFacebookTextClickable() {
			return ClickableConfig.getInstance().isTextClickable(1001);
		}

		@Override
		public boolean isFacebookMediaClickable() {
			return ClickableConfig.getInstance().isMediaClickable(1001);
		}

		@Override
		public boolean isFacebookBlankClickable() {
			return ClickableConfig.getInstance().isBlankClickable(1001);
		}

		@Override
		public boolean isFacebookButtonClickable() {
			return ClickableConfig.getInstance().isButtonClickable(1001);
		}

		@Override
		public boolean hideIconViewWhenNone() {
			return false;
		}

		@Override
		public void onAdLoaded() {
			// Only the first load counts. A returning user starts the countdown now, while a new
			// user only sees the skip area and gets the countdown after the guide shrinks.
			if (!adLoaded.get()) {
				if (1 == adState) {
					adState = 2;
				}
				findViewById(R.id.layout_splash_root).setVisibility(
						View.VISIBLE);
				adLoaded.set(true);
				if (!isNewUser.get()) {
					startCloseCountdown();
				} else {
					findViewById(R.id.layout_skip_root).setVisibility(
							View.VISIBLE);
				}
			}
		}

		@Override
		public void onAdShow() {
			super.onAdShow();
		}

		@Override
		public void onAdError(boolean toMainActivity) {
			// Leaves only when the adapter asks; otherwise the timeout runnable decides when to
			// go.
			if (toMainActivity) {
				navigateNext();
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		@Override
		public void onAdClicked(String adtype) {
			adClicked = true;
		}
	}

	private AdManager splashAdLoader;
	private boolean circlePlateShown;
	private long createTime;
	private boolean firstLaunch;

	/**
	 * Animates rotation from 0 to the given degrees, e.g. 1080 for three full turns.
	 */
	private ValueAnimator createRotationAnimator(final View view, float to,
			long dur) {
		ValueAnimator rotationAnimator = ValueAnimator.ofFloat(0f, to);
		rotationAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float val = (Float) animation.getAnimatedValue();
						view.setRotation(val);
					}
				});
		rotationAnimator.setDuration(dur);
		return rotationAnimator;
	}

	/**
	 * Animates 0 to 1 as alpha only when justFade, else as scale only when justScale, else as
	 * both; justFade wins if both flags are true.
	 */
	private ValueAnimator createFadeScaleAnimator(final View view, long dur,
			final boolean justFade, final boolean justScale) {
		ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
		fadeIn.setDuration(dur);
		fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				if (justFade) {
					view.setAlpha(val);
				} else if (justScale) {
					view.setScaleX(val);
					view.setScaleY(val);
				} else {
					view.setScaleX(val);
					view.setScaleY(val);
					view.setAlpha(val);
				}

			}
		});
		return fadeIn;
	}

	/**
	 * Creates and loads the splash ad; the null check keeps it to one loader
	 * across repeated onResume calls.
	 */
	private void loadSplashAd() {
		if (splashAdLoader == null) {

			adLoaded.set(false);
			// Only the Facebook, AdMob and MoPub native IDs for placement 1001 are passed; the
			// other keys are empty strings and the ad is not a banner.
			splashAdLoader = new AdManager(new SplashNativeAd(getWindow()
					.getDecorView(), AdUnitIds.getInstance().getFacebookId(
					1001), AdUnitIds.getInstance()
					.getAdmobId(1001),
					2, "", "", AdUnitIds.getInstance()
							.getMopubNativeId(1001),
					"", false));
			splashAdLoader.setRefreshWhenClicked(false);
			// With splash ads disabled no request is made, so onCreate's 1000 ms timeout is what
			// moves the user on.
			if (ServerConfig.getInstance().isSplashAdEnable()) {
				splashAdLoader.refreshAD(true);
			}
		}
	}

	/**
	 * Shrinks the guide to zero over 1000 ms, waits another 1000 ms, then ends new-user mode and
	 * runs whichever exit step was held back: the ad countdown if an ad loaded, or navigation if
	 * the timeout already fired. If neither has happened yet, the later event is handled as for a
	 * returning user.
	 */
	private void shrinkAndHide(final View view) {
		if (view != null) {
			ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1.0f, 0f);
			shrinkAnimator.setDuration(1000);
			shrinkAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animation) {
							final float val = (Float) animation
									.getAnimatedValue();
							view.setScaleX(val);
							view.setScaleY(val);
						}
					});
			shrinkAnimator
					.addListener(new AnimatorUtils.AnimatorEndListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							TaskScheduler.scheduleTaskOnUiThread(1000,
									new Runnable() {
										@Override
										public void run() {
											isNewUser.set(false);
											view.setVisibility(View.GONE);
											if (adLoaded.get()) {
												startCloseCountdown();
											} else if (timedOut.get()) {
												navigateNext();
											}
										}
									});
						}
					});
			shrinkAnimator.start();
		}
	}

	private void initViews() {
		findViewById(R.id.layout_splash_root).setVisibility(View.VISIBLE);
		LinearLayout adRootView = findViewById(R.id.nativeAdContainer);
		ViewGroup.LayoutParams lp = adRootView.getLayoutParams();
		lp.width = ScreenUtils.getScreenWidth();
		adRootView.setLayoutParams(lp);
		// An empty listener consumes taps on the splash background.
		findViewById(R.id.layout_splash_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
		findViewById(R.id.iv_ad_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Skip works only once skipEnabled has been set by the show timer or the
						// keep-splash branch.
						if (skipEnabled) {
							navigateNext();
						}
					}
				});

		if (isNewUser.get()) {
			showNewGuideView();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Back is swallowed so the splash cannot be left that way.
	 */
	@Override
	public void onBackPressed() {
	}

	private void navigateNext() {
		launchNextActivity();
	}

	private void launchNextActivity() {
		// The isFinishing check turns repeated calls from timers, callbacks and onResume into
		// no-ops after the first finish().
		if (!isFinishing()) {
			// The first departure ever goes to NewUserGuideActivity and records that; later ones
			// start MainActivity only if it is not already alive, and the splash finishes either
			// way.
			if (!PreferenceHelper.getBoolean("NEW_USER_GUIDE_EVER_SHOW", false)) {
				startActivity(IntentHelper.createActivityStartIntent(this,
						NewUserGuideActivity.class));
				PreferenceHelper.setBoolean("NEW_USER_GUIDE_EVER_SHOW", true);
			} else if (!MainActivity.alive) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		}
	}

	private void startSplashTimer() {
		if (adState == 2) {
			adState = 3;
		}
		skipEnabled = true;
		// Waits the server show time minus 1000 ms for a new user or 4000 ms otherwise; e.g. a
		// 6000 ms show time leaves a returning user 2000 ms. A paused or ad-clicked splash leaves
		// from onResume instead.
		TaskScheduler.scheduleTaskOnUiThread(splashAdShowTime
				- (isNewUser.get() ? 1000 : 4000), new Runnable() {
			@Override
			public void run() {
				splashTimeUp.set(true);
				if (!paused.get() && !adClicked) {
					navigateNext();
				}
			}
		});
	}

	/**
	 * The animator acts as a timer lasting splashCloseShowDelay, and its update values are
	 * ignored: its start shows the skip area and its end either keeps the splash or starts the
	 * show timer.
	 */
	private void startCloseCountdown() {
		int updateTimes = (isNewUser.get() ? 1000 : 4000) / 1000;
		ValueAnimator closeCountdown = ValueAnimator.ofInt(updateTimes);
		closeCountdown.setDuration(ServerConfig.getInstance()
				.splashCloseShowDelay());
		closeCountdown
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
					}
				});
		closeCountdown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				findViewById(R.id.layout_skip_root).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// On a non-first launch with keep-splash enabled and due today, no show timer
				// starts: skip is enabled, the splash stays until the user skips or leaves, and
				// the keep is recorded through KeepSplashHelper.
				if (!firstLaunch && KeepSplashHelper.keepSplashEnabled()
						&& KeepSplashHelper.needKeepToday()) {
					skipEnabled = true;
					KeepSplashHelper.markKeepSplash();
				} else {
					startSplashTimer();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		closeCountdown.start();
	}

	/**
	 * Unlike launchNextActivity this skips the guide check and always starts MainActivity.
	 */
	private void openMainActivity() {
		if (!isFinishing()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A zero splash count together with an install time of today, or one that could not be
		// read, makes this a new user; onDestroy increments the count, so later launches do not
		// qualify.
		int shownTimes = PreferenceHelper.getInt("splash_count", 0);
		long timestamp = 0;
		try {
			PackageInfo info = ApplicationEx
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							ApplicationEx.getInstance().getPackageName(), 0);
			timestamp = info.firstInstallTime;
		} catch (Exception e) {
		}
		if ((timestamp == 0 || DateHelper.isToday(timestamp))
				&& shownTimes == 0) {
			PreferenceHelper.setLong("first_install_time",
					System.currentTimeMillis());
			firstLaunch = true;
			isNewUser.set(true);
		}
		setContentView(R.layout.activity_splash);
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				if (!adLoaded.get()) {
					timedOut.set(true);
					if (!isNewUser.get()) {
						navigateNext();
					}
				}
			}
		};
		createTime = System.currentTimeMillis();
		initViews();
		// The timeout is 4000 ms for a new user or 3000 ms otherwise when ads are enabled and the
		// network is up, else 1000 ms.
		long timeOut = ServerConfig.getInstance().isSplashAdEnable()
				&& NetworkUtil.isConnected(this) ? (isNewUser.get() ? 4000
				: 3000) : 1000;
		TaskScheduler.scheduleTaskOnUiThread(timeOut, timeoutRunnable);
		isSplashActive = true;
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSplashActive = false;
		// Closes the adapter and the loader once, guarded by isClosed.
		if (splashAdLoader != null && !splashAdLoader.isClosed()) {
			((AdViewBinder) splashAdLoader.getAdapter()).close();
			splashAdLoader.close();
		}

		// Counting the splash here turns later launches into returning-user launches.
		TaskScheduler.run(new Runnable() {
			@Override
			public void run() {
				PreferenceHelper.setInt("splash_count",
						PreferenceHelper.getInt(
								"splash_count", 0) + 1);
				PreferenceHelper.setLong("last_time_show_splash",
						System.currentTimeMillis());
			}
		});
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(HomeKeyEvent event) {
		// A short home press after the splash has shown for at least 2000 ms goes straight to
		// MainActivity; earlier presses are ignored.
		if (!event.longPress) {
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (System.currentTimeMillis() - createTime >= 2000) {
						openMainActivity();
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused.set(true);
		// A finishing pause clears both flags, since no onResume will follow to clear paused.
		if (isFinishing()) {
			isSplashActive = false;
			paused.set(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate relies on loadSplashAd's null check to keep a
		// single loader.
		loadSplashAd();
		paused.set(false);
		// Leaves now if the show timer expired while paused or the user is returning from a click
		// on the ad.
		if (splashTimeUp.get() || adClicked) {
			navigateNext();
		}
		adClicked = false;
	}

	public void showNewGuideView() {
		View vGuide = findViewById(R.id.layout_new_guide);
		vGuide.setVisibility(View.VISIBLE);
		showCirclePointAnimation();
	}

	/**
	 * First step of the guide chain: point, then plate, then lock, then text, then shrinkAndHide.
	 */
	private void showCirclePointAnimation() {
		final ImageView circlePoint = findViewById(ImageView.class,
				R.id.iv_circle_point);
		ValueAnimator pointFade = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
		pointFade
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float val = (Float) animation.getAnimatedValue();
						circlePoint.setAlpha(val);
					}
				});
		pointFade.setDuration(2500);
		AnimatorSet pointSet = new AnimatorSet();
		pointSet.play(pointFade)
				.with(createRotationAnimator(circlePoint, 1080.0f, 2500))
				.with(createFadeScaleAnimator(circlePoint, 800, false, true));
		pointSet.setInterpolator(new AccelerateInterpolator());
		pointFade
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Past 40% of the point's 2500 ms fade (1000 ms) the plate animation
						// starts; circlePlateShown keeps it to a single start.
						if (animation.getAnimatedFraction() > 0.4f) {
							findViewById(ImageView.class, R.id.iv_circle_plate)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.iv_circle_plate).setAlpha(0.0f);
							if (!circlePlateShown) {
								showCirclePlateAnimation();
							}
						}
					}
				});
		pointSet.addListener(new AnimatorUtils.AnimatorEndListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				circlePoint.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				circlePoint.setVisibility(View.GONE);
			}
		});
		pointSet.start();
	}

	private void showCirclePlateAnimation() {
		this.circlePlateShown = true;
		final ImageView circlePlate = findViewById(ImageView.class,
				R.id.iv_circle_plate);
		AnimatorSet plateSet = new AnimatorSet();
		ValueAnimator plateFade = ValueAnimator.ofFloat(0.0f, 1.0f);
		plateFade.setDuration(2000);
		plateFade
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						float val = (Float) animator.getAnimatedValue();
						circlePlate.setAlpha(val);
					}
				});
		plateSet.play(createRotationAnimator(circlePlate, 1440.0f, 2000))
				.with(plateFade);
		plateSet.addListener(new AnimatorUtils.AnimatorEndListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				circlePlate.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				findViewById(ImageView.class, R.id.iv_new_guide_lock)
						.setVisibility(View.VISIBLE);
				showLockAnimation();
			}
		});
		plateSet.start();
	}

	private void showLockAnimation() {
		ImageView lock = findViewById(ImageView.class, R.id.iv_new_guide_lock);
		ValueAnimator lockRotateAnimator = ValueAnimator.ofFloat(0.0f, -20.0f,
				0.0f, 20.0f, 0.0f);
		lockRotateAnimator.setDuration(500);
		lockRotateAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						float val = (Float) valueAnimator.getAnimatedValue();
						findViewById(ImageView.class, R.id.iv_new_guide_lock)
								.setRotation(val);
					}
				});
		AnimatorSet lockSet = new AnimatorSet();
		// The lock scales in over 800 ms, then wobbles to -20 and 20 degrees over 500 ms.
		lockSet.play(createFadeScaleAnimator(lock, 800, false, true)).before(
				lockRotateAnimator);
		lockSet.addListener(new AnimatorUtils.AnimatorEndListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				findViewById(TextView.class, R.id.tv_ps).setVisibility(
						View.VISIBLE);
				findViewById(TextView.class, R.id.tv_ps).setAlpha(0.0f);
				findViewById(TextView.class, R.id.tv_new_guide_des)
						.setVisibility(View.VISIBLE);
				findViewById(TextView.class, R.id.tv_new_guide_des).setAlpha(
						0.0f);
				// The text animation starts with the lock set rather than after it, so both run
				// together.
				showTextAnimation();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}
		});
		lockSet.start();
	}

	private void showTextAnimation() {
		TextView ps = findViewById(TextView.class, R.id.tv_ps);
		TextView guide = findViewById(TextView.class, R.id.tv_new_guide_des);
		AnimatorSet set = new AnimatorSet();
		// The lines are revealed one after the other, 800 ms each; 500 ms after the second ends,
		// the guide shrinks.
		set.play(createFadeScaleAnimator(ps, 800, false, false)).before(
				createFadeScaleAnimator(guide, 800, false, false));
		set.addListener(new AnimatorUtils.AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
					@Override
					public void run() {
						shrinkAndHide(findViewById(R.id.layout_new_guide));
					}
				});
			}
		});
		set.start();
	}
}
