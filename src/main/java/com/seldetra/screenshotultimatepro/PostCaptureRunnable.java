package com.seldetra.screenshotultimatepro;

/**
 * Posted after post-processing; it hides the progress dialog and shows the result of the mode that
 * ran.
 */
final class PostCaptureRunnable implements Runnable {
    final PostProcessTask postProcessTask;

    PostCaptureRunnable(PostProcessTask postProcessTask) {
        this.postProcessTask = postProcessTask;
    }

    @Override
    public final void run() {
        try {
            this.postProcessTask.outer.progressDialog.hide();
        } catch (Exception e) {
        }
        try {
            // Any processMode other than "combine" takes the single-process path, which also
            // refreshes the controls.
            if (this.postProcessTask.outer.processMode.equals("combine")) {
                this.postProcessTask.outer.showCombineResult(this.postProcessTask.outer.combineResult);
                this.postProcessTask.outer.finishCombine();
            } else {
                this.postProcessTask.outer.showProcessResult(this.postProcessTask.outer.processResult, false);
                this.postProcessTask.outer.finishProcess();

                this.postProcessTask.outer.updateControls();
            }
        } catch (Exception e) {
        }
    }
}
