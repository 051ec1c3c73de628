/*
 * Finishes a post-processing run on the fragment of its PostProcessTask. It hides the loading
 * dialog, tells the user the outcome, has the fragment scan the affected paths, clears the
 * selection and then refreshes the list.
 */
package com.seldetra.screenshotultimatepro;

final class PostCaptureRunnable implements Runnable {
    final PostProcessTask postProcessTask;

    PostCaptureRunnable(PostProcessTask postProcessTask) {
        this.postProcessTask = postProcessTask;
    }

    @Override
    public final void run() {
        ScreenshotsFragment fragment = this.postProcessTask.fragment;
        try {
            fragment.loadingDialog.hide();
        } catch (Exception e) {
        }
        // If pendingAction is null, equals throws and the empty catch skips the alert and the
        // refresh, so only the hide has taken effect.
        try {
            // Any pendingAction other than "combine" edited the selected files in place; combine
            // made a new image, so the folder is listed again.
            if (fragment.pendingAction.equals("combine")) {
                AppUtils.showAlert(fragment.getActivity(), fragment.getActivity().getString(R.string.information), fragment.getActivity().getString(R.string.saved) + ":\n\n" + this.postProcessTask.combineResult);
                fragment.scanPath(this.postProcessTask.combineResult);
                fragment.clearSelection();
                fragment.reloadImages();
            } else {
                AppUtils.showAlert(fragment.getActivity(), fragment.getActivity().getString(R.string.information), fragment.getActivity().getString(R.string.done) + "!");
                // selectedPaths is handed to the scan before clearSelection is called.
                fragment.scanMediaFiles(fragment.selectedPaths, false);
                fragment.clearSelection();
                fragment.rebuildGrid();
            }
        } catch (Exception e) {
        }
    }
}
