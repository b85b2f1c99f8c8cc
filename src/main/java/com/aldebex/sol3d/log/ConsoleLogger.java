/*
 * Prints each message to standard output, e.g. priority 3 with tag "AV" gives "W/AV: message".
 */
package com.aldebex.sol3d.log;

/**
 * Logger that just writes to stdout.
 */
class ConsoleLogger implements LogBackEnd {
    private static final String[] levelLabels = { "V", "D", "I", "W", "E" };

    @Override
    public void log(int priority, String tag, String message) {
        System.out.println( levelLabels[priority] + "/" + tag + ": " + message );
    }
}
