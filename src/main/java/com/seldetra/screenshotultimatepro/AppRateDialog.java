/*
 * Decides on each call of show whether to ask for a store rating, and if so builds and shows the
 * prompt. Launch counts and times are kept in the "apprater1" preferences. show counts the launch
 * and records the first launch time. It calls showDialog once enough time and launches have passed
 * since the first launch or since the last prompt. showDialog resets the between-prompt counter
 * and stores the time before building the dialog. Two of its three buttons turn prompting off for
 * good by clearing "showagain".
 */
package com.seldetra.screenshotultimatepro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class AppRateDialog {
    /**
     * Assigned from the return of alert.show(); the button listeners read it only when clicked,
     * which is after that assignment.
     */
    Dialog dialog;
    ViewFactory factory = new ViewFactory();
    /**
     * Created in show and used by showDialog and every button listener, so show must run before
     * either.
     */
    Prefs prefs = null;
    Context context = null;

    public final void show(Context context) {
        try {
            this.context = context;

            prefs = new Prefs(context, "apprater1");
            if (prefs.getBoolean("showagain", true)) {
                prefs.setInt("started", prefs.getInt("started", 0) + 1);
                prefs.setInt("startedinbetween", prefs.getInt("startedinbetween", 0) + 1);

                // The first counted launch only records its time; no prompt can appear on that
                // call.
                if (prefs.getLong("firsttimeappstarted") < 1) {
                    prefs.setLong("firsttimeappstarted", System.currentTimeMillis());
                } else if (prefs.getLong("lastshown") < 1) {
                    // With no prompt yet, both tests must pass: the first launch is more than
                    // 172800000 ms (48 hours) old, and startedinbetween is at least 4. For
                    // example, four launches on day 0 fail the time test, and a fifth launch on
                    // day 3 (count 5) shows the prompt.
                    if (prefs.getLong("firsttimeappstarted") < System.currentTimeMillis() - 172800000 && prefs.getInt("startedinbetween", 1) > 3) {
                        showDialog();
                    }
                } else if (prefs.getLong("lastshown") < System.currentTimeMillis() - 172800000 && prefs.getInt("startedinbetween", 1) > 3) {
                    // Reached after a prompt: the same 48-hour and four-launch test, now measured
                    // from the last prompt. showDialog reset startedinbetween to 0, so four new
                    // launches are needed.
                    showDialog();
                }
            }
        } catch (Exception e) {
            // Any failure above turns prompting off and tries to show the dialog this one time. If
            // prefs was never created, setBoolean throws and the inner catch ends the call
            // silently.
            try {
                prefs.setBoolean("showagain", false);
                showDialog();
            } catch (Exception e1) {
            }
        }
    }

    private void showDialog() {
        try {
            // Stored and reset before the dialog is built, so a failure while building still
            // restarts the 48-hour and four-launch wait.
            prefs.setLong("lastshown", System.currentTimeMillis());
            prefs.setInt("startedinbetween", 0);

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.rate_5_stars);
            LinearLayout layout = factory.createVerticalLayout(context);

            // The text goes in layout, which sits inside a ScrollView inside newlayout, so long
            // text scrolls within the dialog.
            LinearLayout newlayout = factory.createVerticalLayout(context);
            ScrollView scrollView = factory.createScrollView(context);
            scrollView.addView(layout);
            newlayout.addView(scrollView);

            TextView infotextview = new TextView(context);
            infotextview.setTextAppearance(context, R.style.AlertDialogCustom);
            infotextview.setText(AppUtils.replacePlaceholders(context, context.getString(R.string.apprater_ratestars_txt)) + " " + AppUtils.replacePlaceholders(context, context.getString(R.string.for_questions_you_can_always_contact_us_at)));
            layout.addView(infotextview);

            // 5 dp of padding on every side, converted to pixels for the current screen.
            newlayout.setPadding(AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5));
            alert.setView(newlayout);

            alert.setPositiveButton(R.string.rate_5_stars, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface,
                                          int which) {
                    try {
                        // showagain is cleared only after the store listing opened. If opening
                        // throws, the error alert is shown and later prompts stay on.
                        MarketLinks.openStoreListing(context, context.getString(R.string.package_name));
                        // Rating in the store, like "No thanks", disables all later prompts.
                        prefs.setBoolean("showagain", false);
                    } catch (Exception e) {
                        AppUtils.showAlert(context, context.getString(R.string.error), context.getString(R.string.an_error_occured_while_loading_your_choice) + "\n\n" + context.getString(R.string.error) + ": " + e.getMessage());
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            // Only dismisses. The counters were already reset in showDialog, so the next prompt
            // waits for another 48 hours and four launches.
            alert.setNegativeButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface,
                                          int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            alert.setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface,
                                          int which) {
                    try {
                        prefs.setBoolean("showagain", false);
                    } catch (Exception e) {
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            dialog = alert.show();
        } catch (Exception e) {
        }
    }
}
