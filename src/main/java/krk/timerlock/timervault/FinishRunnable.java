/*
 * Clears ClockActivity.passwordMatched, then closes the given MainActivity and removes its task
 * from the recents list.
 */
package krk.timerlock.timervault;

class FinishRunnable implements Runnable {

	final MainActivity activity;
	
	FinishRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ClockActivity.passwordMatched = false;
		activity.finishTask();
	}
}
