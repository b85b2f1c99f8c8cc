package com.aldebex.sol3d.log;

// Does nothing.
public class NoOp {
	
	/**
	 * Calling this has no effect; it initialises nothing.
	 */
	public static void init() {
		
	}

}
