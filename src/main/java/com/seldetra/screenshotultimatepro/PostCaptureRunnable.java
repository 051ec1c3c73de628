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
        ScreenshotsFragment outer = this.postProcessTask.outer;
        try {
            outer.loadingDialog.hide();
        } catch (Exception e) {
        }
        try {
            // Any pendingAction other than "combine" edited the selected files in place; combine
            // made a new image, so the folder is listed again.
            if (outer.pendingAction.equals("combine")) {
                AppUtils.showAlert(outer.getActivity(), outer.getActivity().getString(R.string.information), outer.getActivity().getString(R.string.saved) + ":\n\n" + this.postProcessTask.combineResult);
                outer.scanPath(this.postProcessTask.combineResult);
                outer.clearSelection();
                outer.reloadImages();
            } else {
                AppUtils.showAlert(outer.getActivity(), outer.getActivity().getString(R.string.information), outer.getActivity().getString(R.string.done) + "!");
                outer.scanMediaFiles(outer.selectedPaths, false);
                outer.clearSelection();
                outer.rebuildGrid();
            }
        } catch (Exception e) {
        }
    }
}
