/*
 * Forwards log calls to android.util.Log by reflection, so it still runs where that class is
 * absent, with logging off. The constructor resolves the five (String, String) methods once; if
 * any lookup throws, available stays false and log does nothing.
 */
package com.aldebex.sol3d.log;

import java.lang.reflect.Method;

/**
 * Logger that calls {@link android.util.Log} through reflection.
 */
class AndroidLogger implements LogBackEnd {
    /**
     * Array position is the priority: 0 calls Log.v and 4 calls Log.e.
     */
    private static final String[] methodNames = { "v", "d", "i", "w", "e" };

    final boolean available;

    private final Class logClass;
    private final Method[] methods = new Method[methodNames.length];

    public AndroidLogger() {
        Class cLogger = null;
        boolean success = true;

        try {
            cLogger = Class.forName( "android.util.Log" );

            for (int i = 0; i < methodNames.length; ++i)
                methods[i] = cLogger.getMethod( methodNames[i], String.class, String.class );
        } catch (Exception e) {
            success = false;
        } catch (Error e) {
            success = false;
        }

        logClass = cLogger;
        available = success;
    }

    @Override
    public void log(int priority, String tag, String message) {
        try {
            if (available) {
                // The Log methods are static, hence the null target; a priority outside 0 to 4 or
                // an exception from invoke is swallowed.
                methods[priority].invoke( null, tag, message );
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }
}
