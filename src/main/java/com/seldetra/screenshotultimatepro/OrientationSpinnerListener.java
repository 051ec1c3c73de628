/*
 * Turns a chosen orientation spinner row into its value by matching the row's text against
 * orientationLabels, then writes that value to the combine-orientation Prefs key and to the
 * dialogs' orientation field. Text with no matching label, or any exception, changes nothing.
 */
package com.seldetra.screenshotultimatepro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class OrientationSpinnerListener implements AdapterView.OnItemSelectedListener {
    final FastEditDialogs dialogs;

    OrientationSpinnerListener(FastEditDialogs d) {
        this.dialogs = d;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            final TextView text = (TextView) view;
            for (int i = 0; i < dialogs.orientationLabels.length; i++) {
                if (dialogs.orientationLabels[i].equals(text.getText())) {
                    final String v = dialogs.orientationValues[i];
                    // Uses the dialogs' settings as they stand when the event fires, that is, the
                    // Prefs of the latest builder call.
                    dialogs.settings.setString("fastedit_combine_orientation", v);
                    dialogs.orientation = v;
                    break;
                }
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
