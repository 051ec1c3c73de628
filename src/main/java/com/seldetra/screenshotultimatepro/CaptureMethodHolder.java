/*
 * Holds one mutable CaptureResult reference and has no behavior.
 */
package com.seldetra.screenshotultimatepro;

final class CaptureMethodHolder {
    viewSettingsCaptureMethodAuto.CaptureResult captureResult;
}
