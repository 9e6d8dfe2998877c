/*
 * Shows a fixed horizontal row of four vehicle icons and tracks which one the user tapped.
 * onAttachedToRecyclerView installs a horizontal LinearLayoutManager and caches the density and
 * both tint colours that bindView reads, so binding relies on the adapter being attached first.
 * Each holder stores its position in the view tag. A click copies that tag into selectedIndex and
 * rebinds every item, so only the tapped icon carries selectedColor.
 */
package com.brasadex.elliscar.ui.welcome.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.VehicleViewHolder> {

    private static final int MARGIN = 6;
    private static final int[] ICON_IDS = new int[] {
            R.drawable.ic_car,
            R.drawable.ic_truck,
            R.drawable.ic_bus,
            R.drawable.ic_motorcycle};

    private float density;
    private int selectedColor;
    private int unselectedColor;
    /**
     * -1 means nothing is selected yet; no icon index ever equals it, so every icon starts with
     * unselectedColor.
     */
    private int selectedIndex = -1;

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        return new VehicleViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return ICON_IDS.length;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(
                new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));

        // Cached here rather than in the constructor, because the adapter has no Context until it
        // is attached.
        density = recyclerView.getResources().getDisplayMetrics().density;
        selectedColor = ContextCompat
                .getColor(recyclerView.getContext(), R.color.vehicle_list_selected_item);
        unselectedColor = ContextCompat
                .getColor(recyclerView.getContext(), R.color.vehicle_list_unselected_item);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        public VehicleViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            this.imageView.setBackgroundResource(R.drawable.fragment_register_vehicle_list);
            this.imageView.setOnClickListener(this);
        }

        public void bindView(int index) {
            // The tag carries the bound position back to onClick.
            imageView.setTag(index);

            int margin = getMargin();
            int lastItemIndex = (getItemCount() - 1);

            imageView.setImageResource(ICON_IDS[index]);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins go only between neighbours: the first icon has no left margin and the last
            // has no right margin. At density 2.0 each margin is 12 px, so two adjacent icons sit
            // 24 px apart.
            params.setMargins(
                    (index > 0)? margin : 0,
                    0,
                    (index >= lastItemIndex)? 0 : margin,
                    0);
            imageView.setLayoutParams(params);

            boolean isSelected = isSelected(index);
            // A colour filter, not a different drawable, marks the selection.
            imageView.setColorFilter(isSelected? selectedColor : unselectedColor);
        }

        private int getMargin() {
            return Math.round(VehicleTypeAdapter.this.density * MARGIN);
        }

        private boolean isSelected(int position) {
            return (position == VehicleTypeAdapter.this.selectedIndex);
        }

        @Override
        public void onClick(View v) {
            // A full notifyDataSetChanged rebinds every icon, so the previously selected one loses
            // its selected tint as well.
            VehicleTypeAdapter.this.selectedIndex = (Integer)imageView.getTag();
            VehicleTypeAdapter.this.notifyDataSetChanged();
        }
    }
}
