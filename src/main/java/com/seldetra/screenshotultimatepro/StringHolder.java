/*
 * Holds one mutable String, null until set, and has no behavior.
 */
package com.seldetra.screenshotultimatepro;

final class StringHolder {
    String value;
}
