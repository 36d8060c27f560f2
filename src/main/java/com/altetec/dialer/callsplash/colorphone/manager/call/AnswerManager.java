/*
 * Checks whether an incoming call was picked up and reports the outcome to analytics. getInstance
 * hands out one shared instance, created under the class lock. checkAnswer schedules a check 700
 * ms later: if the phone is off-hook it counts as answered, and otherwise as failed. The result is
 * logged as an event and stored in answerState, and a second event is logged when
 * NotificationAnswerManager reports that calls can be answered by notification. resetAnswerState
 * sets the stored state back to 0.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.notification.NotificationAnswerManager;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import java.util.concurrent.atomic.AtomicInteger;

public class AnswerManager {

	private static AnswerManager		instance		= null;

	// 0: reset; 1: answer success; 2: answer fail.
	private AtomicInteger				answerState		= new AtomicInteger(
			0);

	private AnswerManager() {
	}

	public static AnswerManager getInstance() {
		synchronized (AnswerManager.class) {
			if (instance == null) {
				instance = new AnswerManager();
			}

			return instance;
		}
	}

	/**
	 * Returns at once; whether the call was answered is decided by the phone state at the moment
	 * the delayed task runs, not when this is called.
	 */
	public void checkAnswer() {
		TaskScheduler.schedule(700L, new Runnable() {

			@Override
			public void run() {
				if (PhoneStateMonitor.isOffHook()) {
					logAnswerSuccess();
					setAnswerState(true);
					if (NotificationAnswerManager.canAnswerByNotification()) {
						logAnswerSuccessNotification();
					}
				} else {
					logAnswerFail();
					setAnswerState(false);
					if (NotificationAnswerManager.canAnswerByNotification()) {
						logAnswerFailNotification();
					}
				}
			}
		});
	}

	public void resetAnswerState() {
		answerState.set(0);
	}

	private void setAnswerState(boolean isSuccess) {
		answerState.set(isSuccess ? 1 : 2);
	}

	private void logAnswerSuccess() {
		Analytics.logEventWithSession("CALL - answer - success");
	}

	private void logAnswerFail() {
		Analytics.logEventWithSession("CALL - answer - fail");
	}

	private void logAnswerSuccessNotification() {
		Analytics.logEventWithSession("CALL - answer - success - nl_service");
	}

	private void logAnswerFailNotification() {
		Analytics.logEventWithSession("CALL - answer - fail - nl_service");
	}
	
}
