package com.seldetra.screenshotultimatepro;

/**
 * Mutable holder for one CaptureResult.
 */
final class CaptureMethodHolder {
    com.seldetra.screenshotultimatepro.CaptureResult captureMethod;
}
