/*
 * Declares a package-private class that has no members.
 */
package com.aldebex.sol3d;

class EmptyMarker {
}
