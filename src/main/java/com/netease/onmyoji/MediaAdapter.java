/*
 * Feeds a grid of image thumbnails, one cell per MediaBean, where each cell is a FrameLayout
 * holding a center-cropped ImageView and a TextView that shows a check mark when the item's path
 * is in the selection list. Tapping a cell adds or removes its path in that list, refuses with a
 * toast once maxSelect paths are chosen, and then calls updateSelected(true) on the hosting
 * activity. The selection list is the caller's own list and is changed in place, while the item
 * list is a private copy that updateData replaces.
 */
package com.netease.onmyoji;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** The picker's grid: a thumbnail per image, a tap selects it or lets it go, up to the most allowed. */
public class MediaAdapter extends BaseAdapter {
    private Activity m_activity;
    private List<MediaBean> m_items;
    /**
     * Not copied: clicks add and remove paths directly in the caller's list, so the activity sees
     * every change without being handed anything back.
     */
    private ArrayList<String> m_selected;
    private int m_itemSize;
    private int m_maxSelect;

    public MediaAdapter(Activity activity, List<MediaBean> items, ArrayList<String> selected, int itemSize, int maxSelect) {
        m_activity = activity;
        // Copied, so later changes to the caller's list do not alter getCount until updateData is
        // called.
        m_items = new ArrayList<MediaBean>(items);
        m_selected = selected;
        m_itemSize = itemSize;
        m_maxSelect = maxSelect;
    }

    public void updateData(List<MediaBean> items) {
        m_items = new ArrayList<MediaBean>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public Object getItem(int position) {
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a cell built below, with the image as child 0 and the
        // mark as child 1; the binding code reads the children by those positions.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(m_activity);
            cell.setLayoutParams(new AbsListView.LayoutParams(m_itemSize, m_itemSize));
            ImageView image = new ImageView(m_activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(m_itemSize, m_itemSize));
            TextView mark = new TextView(m_activity);
            mark.setTextColor(0xFFFFFFFF);
            cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        final String path = m_items.get(position).path;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Sample size is the shorter side divided by the cell size, at least 1; e.g. a 4000x3000
        // photo in 300-pixel cells gives 3000 / 300 = 10. A failed bounds decode leaves negative
        // sizes, which the outer max turns into 1, and the inner max avoids dividing by a zero
        // cell size.
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / Math.max(m_itemSize, 1));
        opts.inJustDecodeBounds = false;
        ((ImageView) cell.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(path, opts));
        ((TextView) cell.getChildAt(1)).setText(m_selected.contains(path) ? "\u2713" : "");
        // A fresh listener is set on every bind so a recycled cell acts on its current path, not
        // the one it showed before. The host activity must be a NeoXImagePickerActivity, or the
        // cast in the listener fails.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_selected.contains(path)) {
                    m_selected.remove(path);
                } else if (m_selected.size() < m_maxSelect) {
                    m_selected.add(path);
                } else {
                    Toast.makeText(m_activity, "最多只能选择" + m_maxSelect + "张图", Toast.LENGTH_SHORT).show();
                    // Returning here skips the activity update, since the selection did not
                    // change.
                    return;
                }
                ((NeoXImagePickerActivity) m_activity).updateSelected(true);
            }
        });
        return cell;
    }
}
