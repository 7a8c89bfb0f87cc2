/*
 * Shows a bottom sheet where the user scrolls a vertical list of regions and confirms one. The
 * constructor pads the caller's list with blank entries at both ends and keeps two indices:
 * currentPosition, the adapter position of the top visible row, and selectedPosition, spanCount
 * rows further on, which indexes the chosen region in the padded list. Scroll callbacks update
 * both indices and snap the list when it settles. Confirm and back report them to the
 * OnRegionPickedListener, while cancel only dismisses.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RegionPickerDialog extends Dialog {

    private final ArrayList<RegionEntry> regions;

    private int selectedPosition;
    /**
     * Adapter position of the top visible row; because the padding puts spanCount entries in
     * front, it also equals the index of the selected region in the caller's list.
     */
    private int currentPosition;

    private TextView selectedLabel;

    private TextView cancelButton;

    private RecyclerView regionList;

    private final OnRegionPickedListener listener;
    private TextView confirmButton;
    /**
     * Static, so each new dialog overwrites it for every instance.
     */
    private static int spanCount = 2;

    public RegionPickerDialog(Context context, int idx, ArrayList<RegionEntry> list, final OnRegionPickedListener listener) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Two rows of padding in landscape, three otherwise.
        spanCount = context.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape) ? 2 : 3;
        this.listener = listener;
        regions = new ArrayList<>();
        // Blank leading and trailing rows give the first and last real regions room to reach the
        // selection slot spanCount rows below the top.
        for (int i = 0; i < spanCount; i++) {
            regions.add(new RegionEntry("", ""));
        }
        regions.addAll(list);
        for (int i = 0; i < spanCount; i++) {
            regions.add(new RegionEntry("", ""));
        }
        currentPosition = idx;
        // In portrait, idx 4 gives selectedPosition 7, which is the caller's entry 4 after three
        // blanks.
        selectedPosition = idx + spanCount;
        OverseaLog.debug("currentPosition:" + currentPosition + ", selectedPosition:" + selectedPosition);
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog like cancel but still reports the current pick, as confirm does.
        super.onBackPressed();
        if (listener != null) {
            listener.onRegionPicked(currentPosition, regions.get(selectedPosition));
        }
        EventTracker.getInstance().trackClick(getContext(), "change_region");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // requestFeature is called before setContentView, as Android requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            WindowHelper.hideSystemUi(window);

            // The window is pinned to the bottom edge at full width, with the panel height from
            // resources less 2 pixels.
            window.setGravity(Gravity.BOTTOM | Gravity.START);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__lvu_region_panel_height) - 2);
        }

        // Inflation goes through the base Activity, so the dialog's context must be a
        // ContextWrapper around an Activity; RegionAdapter relies on the same.
        View root = ((Activity) ((ContextWrapper) getContext()).getBaseContext()).getLayoutInflater().inflate(R.layout.netease_mpay_oversea__lvu_region_picker, null, false);
        if (SdkContext.getSettings().isLayoutRtlAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowHelper.applyDirection(root, 4);
        }
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        regionList = root.findViewById(R.id.netease_mpay_oversea__lvu_region);
        regionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        confirmButton = root.findViewById(R.id.netease_mpay_oversea__lvu_region_confirm);
        cancelButton = root.findViewById(R.id.netease_mpay_oversea__lvu_region_cancel);
        selectedLabel = root.findViewById(R.id.netease_mpay_oversea__lvu_region_selected);


        // The label shows the initial pick before any scroll event.
        selectedLabel.setText(regions.get(selectedPosition).name);

        cancelButton.setText(AppResources.getString(getContext(), R.string.netease_mpay_oversea__confirm_cancel));

        confirmButton.setText(AppResources.getString(getContext(), R.string.netease_mpay_oversea__confirm_sure));
        // The adapter gets the padded list itself, so blank rows render with empty names.
        regionList.setAdapter(new RegionAdapter(getContext(), regions));
        regionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, selectedPosition is recomputed from the current top row
                // and the list is smooth-scrolled to that row so it settles on it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectedPosition = currentPosition + spanCount;
                    recyclerView.smoothScrollToPosition(currentPosition);
                    OverseaLog.debug("onScrollStateChanged,currentPosition:" + currentPosition + ",selectedPosition:" + selectedPosition);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first child is the top visible row, and its adapter position becomes
                // currentPosition. The label changes only when that position changes; in portrait,
                // moving from row 2 to row 3 relabels with padded entry 6.
                View view = recyclerView.getChildAt(0);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int firstItemPosition = params.getViewAdapterPosition();
                OverseaLog.debug("position:" + firstItemPosition + ",currentPosition:" + currentPosition);
                if (firstItemPosition != currentPosition) {
                    currentPosition = firstItemPosition;
                    selectedPosition = currentPosition + spanCount;
                    selectedLabel.setText(regions.get(selectedPosition).name);
                }
            }
        });
        regionList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // A hover exit also snaps to the current row; returning false leaves the event to
                // other handlers.
                if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    regionList.smoothScrollToPosition(currentPosition);
                    OverseaLog.debug("smoothScrollToPosition:" + currentPosition);
                }
                return false;
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Dismisses first, then reports currentPosition and the padded-list entry at
                // selectedPosition.
                dismiss();
                if (listener != null) {
                    listener.onRegionPicked(currentPosition, regions.get(selectedPosition));
                }
                EventTracker.getInstance().trackClick(getContext(), "change_region");
            }
        });

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Cancel never calls the listener.
                dismiss();
                EventTracker.getInstance().trackClick(getContext(), "cancel");
            }
        });

        // Brings the initial row into view without animation.
        regionList.scrollToPosition(currentPosition);
    }

    public void show() {
        // The window stays unfocusable while it is shown and system UI is hidden, and is made
        // focusable again only afterwards.
        WindowHelper.setNotFocusable(getWindow());
        super.show();
        WindowHelper.hideSystemUi(getWindow());
        WindowHelper.clearNotFocusable(getWindow());
    }

    public interface OnRegionPickedListener {
        void onRegionPicked(int position, RegionEntry region);
    }

    public static class RegionItemHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public RegionItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.netease_mpay_oversea__lvu_pop_title);
        }

        public void bind(RegionEntry providerItem) {
            titleView.setText(providerItem.name);
        }
    }

    /**
     * Binds every entry of the list it was given, blanks included, so getItemCount counts the
     * padding.
     */
    public static class RegionAdapter extends RecyclerView.Adapter<RegionItemHolder> {

        private final ArrayList<RegionEntry> regions;
        private final Context context;

        public RegionAdapter(Context context, ArrayList<RegionEntry> regions) {
            this.regions = regions;
            this.context = context;
        }

        @NonNull
        @Override
        public RegionItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = ((Activity) ((ContextWrapper) context).getBaseContext())
                    .getLayoutInflater().inflate(R.layout.netease_mpay_oversea__lvu_region_item, parent, false);
            return new RegionItemHolder(root);
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RegionItemHolder holder, int position) {
            holder.bind(regions.get(position));
        }
    }
}
