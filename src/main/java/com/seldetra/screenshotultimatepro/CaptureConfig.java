/*
 * Holds plain settings fields and a nested record for a raw pixel buffer.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;

import java.nio.Buffer;

public final class CaptureConfig {

    Context context = null;
    String format = "png";
	String defaultText = "";
    static String filesDir = null;
    static String binaryPath = null;

    /**
     * Groups a buffer with its pixel dimensions and depth.
     */
    static final class BufferData {
        public Buffer buffer;
        public int width;
        public int height;
        /**
         * Bits per pixel of the buffer.
         */
        public int bitsPerPixel;
    }

}
