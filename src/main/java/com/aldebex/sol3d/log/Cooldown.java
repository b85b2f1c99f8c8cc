/*
 * Wall-clock timer: start sets a deadline duration milliseconds ahead, and isExpired latches true
 * once the clock passes it until the next start. A zero duration counts as expired at once, so the
 * no-argument constructor yields a cooldown that tryStart accepts immediately.
 */
package com.aldebex.sol3d.log;

public class Cooldown {
	private int durationMs = 0;
	private long expiresAt = 0;
	private boolean expired = false;

	public Cooldown(int duration) {
		start(duration);
	}

	public Cooldown() {
		this(0);
	}

	public boolean isExpired() {
		if (expired)
			return true;
		else
			expired = System.currentTimeMillis() > expiresAt;
		return expired;
	}

	public boolean tryStart(int duration) {
		if (isExpired()) {
			start(duration);
			return true;
		}
		else
			return false;
	}

	public boolean tryRestart() {
		return tryStart(durationMs);
	}

	public void start(int duration) {
		durationMs = duration;
		expiresAt = System.currentTimeMillis() + durationMs;
		expired = durationMs == 0;
	}

	public void restart() {
		start(durationMs);
	}
}
