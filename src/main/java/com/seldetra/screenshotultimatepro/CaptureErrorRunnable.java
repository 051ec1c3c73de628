/*
 * Hides the loading dialog of the task's fragment, then shows an alert holding the fragment's
 * errorMessage.
 */
package com.seldetra.screenshotultimatepro;

final class CaptureErrorRunnable implements Runnable {
    final PostProcessTask postProcessTask;

    CaptureErrorRunnable(PostProcessTask postProcessTask) {
        this.postProcessTask = postProcessTask;
    }

    @Override
    public final void run() {
        // A failure while hiding is ignored, so the error alert is still shown.
        try {
            this.postProcessTask.fragment.loadingDialog.hide();
        } catch (Exception e) {
        }
        AppUtils.showAlert(this.postProcessTask.fragment.getActivity(), this.postProcessTask.fragment.getActivity().getString(R.string.information), this.postProcessTask.fragment.getActivity().getString(R.string.error) + ":\n\n" + this.postProcessTask.fragment.errorMessage);
    }
}
