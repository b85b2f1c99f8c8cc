/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.aldebex.sol3d.log;

class EmptyHolder {
}
