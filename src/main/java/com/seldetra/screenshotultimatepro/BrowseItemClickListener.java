/*
 * Handles a click on a row of the shared browse list: the position indexes filePaths, a readable
 * folder there is loaded into the list through loadDirectory, an unreadable one raises an error
 * alert, and a plain file or any exception does nothing.
 */
package com.seldetra.screenshotultimatepro;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class BrowseItemClickListener implements AdapterView.OnItemClickListener {
    final FastEditDialogs dialogs;

    BrowseItemClickListener(FastEditDialogs d) {
        this.dialogs = d;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            final File file = new File(dialogs.filePaths.get(position));
            if (file.isDirectory()) {
                if (file.canRead()) {
                    dialogs.loadDirectory(dialogs.filePaths.get(position));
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
