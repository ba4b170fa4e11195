package com.android.carl.Media.bitmap;

/**
 * A progress counter over [min, max]: next() steps it, wrapping past max back to min, and every
 * change is reported through onIndexChanged.
 */
public abstract class CyclicIndex {

	private final int min;
	private final int max;
	private int current;

	public CyclicIndex(int min, int max) {
		this.min = min;
		this.max = max;
		this.current = min;
	}

	public abstract void onIndexChanged(int current, int max);

	public void next() {
		current = current >= max ? min : current + 1;
		onIndexChanged(current, max);
	}

	/** Back to the start. */
	public void reset() {
		current = min;
		onIndexChanged(current, max);
	}

	/** Starts counting again from the start. */
	public void restart() {
		reset();
	}
}
