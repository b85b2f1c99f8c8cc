/*
 * Output target that Logger hands each message to after filtering it by level.
 */
package com.aldebex.sol3d.log;

public interface LogBackEnd {
	/**
	 * In the implementations here, priority is an index from 0 (verbose) to 4 (error).
	 */
	public void log( int priority, String tag, String message );
}
