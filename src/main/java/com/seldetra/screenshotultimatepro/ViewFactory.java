/*
 * Helpers that each create one view in code, set its common properties and return it without
 * adding it to a parent. Layout params match the parent type the view is meant for: LinearLayout
 * params for full-width or weighted children, and RelativeLayout params for createButton. Number
 * fields get a NumberRangeFilter, so later edits are held to its range.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Builds views in code.
 */
public final class ViewFactory {
    /**
     * MATCH_PARENT, used for the full-width and weighted layout params below.
     */
    int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;

    public ViewFactory() {
        this.matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public final RelativeLayout createLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        // LinearLayout params with full width and wrapped height, for adding to a LinearLayout.
        layout.setLayoutParams(new LinearLayout.LayoutParams(this.matchParent, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public static Spinner createSpinner(Context context, String[] items) {
        // Uses the platform item layout; the popup overload has the details.
        return createSpinner(context, items, false);
    }

    public static Spinner createSpinner(Context context, String[] items,
                                        boolean popup) {
        Spinner spinner = new Spinner(context);
        // popup changes only the closed-spinner item, to the app's simple_spinner_item_popup
        // layout; the dropdown rows use the platform layout either way.
        if (popup) {
            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_spinner_item_popup,
                    items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } else {
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
                    items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
        return spinner;
    }

    public final SeekBar createSeekBar(Context context, int progress, int max) {
        SeekBar seekBar = new SeekBar(context);
        // Max is set before progress because setProgress clamps to the current max. For example,
        // progress 150 with max 200 would become 100 if set first against the default max of 100.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setLayoutParams(new ViewGroup.LayoutParams(this.matchParent, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public final LinearLayout createWeightedLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with match_parent shares the parent's spare space with other weighted children.
        layout.setLayoutParams(new LinearLayout.LayoutParams(this.matchParent, this.matchParent, 1.0F));
        return layout;
    }

    public static Button createButton(Context context) {
        Button button = new Button(context);
        // Both button builders assign the same id, 101.
        button.setId(101);
        button.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public static Button createWeightedButton(Context context) {
        Button button = new Button(context);
        button.setId(101);
        // Weight 1 shares the parent's spare space along its orientation with other weighted
        // children.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        // Alpha 255 makes the background drawable fully opaque.
        button.getBackground().setAlpha(255);
        return button;
    }

    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        return scrollView;
    }

    public static TextView createTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        return textView;
    }

    public static TextView createSpacerTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(" ");
        return textView;
    }

    public static TextView createSeparatorTextView(Context context, String text) {
        // listSeparatorTextViewStyle, passed as the default style attribute, gives the platform
        // list-section header style.
        TextView textView = new TextView(context,
                null, android.R.attr.listSeparatorTextViewStyle);
        textView.setText(text);
        return textView;
    }

    public static EditText createNumberEditText(Context context, int value) {
        EditText editText = new EditText(context);
        // The text is set before the filter is attached, so a starting value outside 0..99999 is
        // shown as given. Later edits are checked against the whole text; for example, from -5,
        // typing 1 gives -51, which is rejected.
        editText.setText(value + "");
        editText.setSingleLine();
        // Only the signed flag, with no base class set.
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.getBackground().setAlpha(255);
        // setFilters replaces the field's filter array with this single filter.
        editText.setFilters(new InputFilter[]{new NumberRangeFilter()});
        return editText;
    }

    public static EditText createEditText(Context context, String text) {
        EditText editText = new EditText(context);
        // Concatenation turns a null text into the string "null".
        editText.setText(text + "");
        editText.setSingleLine();
        editText.getBackground().setAlpha(255);
        return editText;
    }

    public static CheckBox createCheckBox(Context context, String text, boolean checked) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        return checkBox;
    }
}
