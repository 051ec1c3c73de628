/*
 * Shows a list of capture results, one row per item with a thumbnail and three lines of text.
 * Thumbnail loading is handed to the BitmapLoader. Rows are recycled. A newly inflated row gets
 * its image size and the shared click listener once. Each row's tag then records the item it last
 * showed, so a recycled row that already shows the same methodKey is returned untouched. The list
 * passed in is stored by reference, not copied, so the count and rows read that same list.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ImageListAdapter extends BaseAdapter {

    Context context = null;
    BitmapLoader imageLoader = null;
    android.view.View.OnClickListener clickListener = null;
    /**
     * Null only if both lookups in the constructor fail; getView then returns convertView instead
     * of inflating.
     */
    LayoutInflater inflater;

    /**
     * Holder for the current list of items in this adapter.
     */
    List<viewSettingsCaptureMethodAuto.CaptureResult> items = new ArrayList<viewSettingsCaptureMethodAuto.CaptureResult>();

    public ImageListAdapter(Context context, BitmapLoader imageLoader, android.view.View.OnClickListener clickListener, List<viewSettingsCaptureMethodAuto.CaptureResult> items) throws Exception {
        this.context = context;
        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
        this.items = items;

        // If the system service lookup throws, LayoutInflater.from is tried. If that also throws,
        // the inflater stays null.
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            try {
                inflater = LayoutInflater.from(context);
            } catch (Exception e1) {
            }
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for a position at or past the end. A negative position makes get throw, which
     * is caught, so null is returned too.
     */
    @Override
    public Object getItem(int position) {
        try {
            if (position < items.size())
                return items.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        viewSettingsCaptureMethodAuto.CaptureResult item;
        try {
            // A null item passes this step. Its first field access further down throws, the outer
            // catch takes it, and the view is returned without its text or image.
            item = (viewSettingsCaptureMethodAuto.CaptureResult) getItem(position);
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.image_list, null);
            }
        } catch (Exception e) {
            return convertView;
        }

        // Only a row inflated in this call is set up here. A recycled convertView already carries
        // its image size and listener.
        if (convertView == null) {
            try {
                ImageView iv = (ImageView) view.findViewById(R.id.img_view1);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                try {
                    // A 50 by 50 dp square for the thumbnail. If sizing fails, the row keeps the
                    // layout's own size.
                    iv.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 50), AppUtils.dpToPx(context, 50)));
                } catch (Exception e) {
                } catch (Error e) {
                }

                view.setOnClickListener(clickListener);
            } catch (Exception e) {
                return view;
            }
        }

        try {
            CaptureMethodHolder holder = (CaptureMethodHolder) view.getTag();
            // Skipping a row whose tag already holds the same methodKey avoids resetting its text
            // and reloading its image.
            if (holder == null || !holder.captureResult.methodKey.equals(item.methodKey)) {

                ImageView iv = (ImageView) view.findViewById(R.id.img_view1);
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                TextView tv3 = (TextView) view.findViewById(R.id.text3);

                tv1.setText(item.title);
                tv2.setText(item.adjustments);
                tv3.setText(item.timing);

                holder = new CaptureMethodHolder();

                holder.captureResult = item;
                view.setTag(holder);
            } else {
                return view;
            }

            try {
                // Set before every load, so the loader's shared placeholder is this drawable
                // whenever a thumbnail is requested here.
                imageLoader.placeholderRes = R.drawable.navigation_refresh;
            } catch (Exception e) {
            }

            ImageView iv = (ImageView) view.findViewById(R.id.img_view1);
            imageLoader.load(context, item.filePath, iv);

            return view;
        } catch (final Exception ex) {

        }
        return view;
    }
}
