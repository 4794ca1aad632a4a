// Stand-in for the Alibaba trade SDK's AbsRunnable.
package com.alibaba.sdk.android.task;

public abstract class AbsRunnable implements Runnable {

	@Override
	public void run() {
		// Lets an exception escape, unlike the SDK's AbsRunnable, which catches and logs it.
		runWithoutException();
	}

	public abstract void runWithoutException();
}
