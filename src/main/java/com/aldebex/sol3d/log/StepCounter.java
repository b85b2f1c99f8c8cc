/*
 * Counts steps from 0 up to a limit: increment stops at the limit, while tick wraps back to 0 on
 * reaching it and reports that wrap.
 */
package com.aldebex.sol3d.log;

/**
 * A counter that can be used to track progress up to a limit.
 */
public class StepCounter {
    private int limit = 0;
    private int count = 0;

    public StepCounter(int limit) {
        setLimit(limit);
    }

    public StepCounter() {
        this(0);
    }

    public int getCount() {
        return count;
    }

    public boolean increment() {
        if (count == limit) {
            return false;
        }

        count++;
        if (count > limit) {
            count = limit;
        }

        return (count == limit);
    }

    public boolean isComplete() {
        return (count == limit);
    }

    /**
     * With limit 3, tick returns false, false, true, and count is back to 0; with limit 0 every
     * tick returns true.
     */
    public boolean tick() {
        increment();

        if (isComplete()) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
        count = 0;
    }

    public void reset() {
        setLimit(limit);
    }
}
