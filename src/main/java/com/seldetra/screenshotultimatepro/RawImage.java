package com.seldetra.screenshotultimatepro;

/**
 * Raw framebuffer dump with its pixel layout: bits per pixel, and the shift and length of each
 * colour channel inside one pixel value. computeMasks() derives each channel mask from its length.
 */
final class RawImage {
    public int type;
    public int bitsPerPixel;
    public int dataSize;
    public int width;
    public int height;
    public int redShift;
    public int redLength;
    public int redMask;
    public int greenShift;
    public int greenLength;
    public int greenMask;
    public int blueShift;
    public int blueLength;
    public int blueMask;
    public int alphaShift;
    public int alphaLength;
    public int alphaMask;
    public byte[] pixels;

    public void computeMasks() {
        redMask = (1 << redLength) - 1;
        greenMask = (1 << greenLength) - 1;
        blueMask = (1 << blueLength) - 1;
        alphaMask = (1 << alphaLength) - 1;
    }
}
