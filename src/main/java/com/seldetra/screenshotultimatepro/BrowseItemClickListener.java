package com.seldetra.screenshotultimatepro;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Opens readable folders and ignores file clicks. Positions index dialogs.filePaths, so that list
 * must match the adapter rows.
 */
final class BrowseItemClickListener implements AdapterView.OnItemClickListener {
    final FastEditDialogs dialogs;

    BrowseItemClickListener(FastEditDialogs d) {
        this.dialogs = d;
    }

    @Override
    public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
        try {
            final File file = new File(dialogs.filePaths.get(p3));
            if (file.isDirectory()) {
                if (file.canRead()) {
                    dialogs.loadDirectory(dialogs.filePaths.get(p3));
                } else {
                    AppUtils.showAlert(dialogs.context,
                            dialogs.context.getString(R.string.error),
                            dialogs.context.getString(R.string.folder_can_t_be_read));
                }
            }
        } catch (final Exception ignored) {
        }
    }
}
