package com.brasadex.elliscar.ui.main.adapters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.badges.Badge;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.ui.main.fragments.BadgeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The RecyclerView adapter for information about application badges
 *
 */
public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.BadgeViewHolder> {

    /**
     * Items up to this position show a plain value; items after it get a colored value.
     */
    private static final int NOT_DOUBLE_VALUE = 3;

    /**
     * Badges data list
     */
    private List<Badge> badges = new ArrayList<>();
    /**
     * The colors for badge levels
     */
    private int[] colors;

    /**
     * This method needs to set new badges data
     *
     * @param badges the new badges data
     */
    public void setBadges(List<Badge> badges) {
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // do not change the rows shown.
        this.badges.clear();
        this.badges.addAll(badges);
        notifyDataSetChanged();
    }

    /**
     * Call when the adapter is attached to new the RecyclerView.
     *
     * @param recyclerView the RecyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Colors are read only when attached. getColoredValue indexes this array by badge level,
        // so it needs an entry for every level used.
        colors = recyclerView.getResources().getIntArray(R.array.badges_colors);
    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.fragment_badges_item, parent, false);
        return new BadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int position) {
        Badge badge = badges.get(position);
        holder.title.setText(badge.getTitle());
        holder.imageView.setImageResource(badge.getIconId());
        // A non-null locked title replaces the value text entirely.
        holder.value.setText(badge.getLockedTitle() == null ? getColoredValue(badge, position) : badge.getLockedTitle());
        // The position is stored as the tag so onClick can find this row's badge.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    /**
     * Creates colored string for level value.
     *
     * @param badge the current badge
     * @param position the position of list item
     * @return colored string
     */
    private CharSequence getColoredValue(Badge badge, int position) {
        String value = String.valueOf(badge.getFirstValue());
        // Positions 0 to 3 return the plain number. From position 4 on, the value gets its level
        // color and an optional second value, e.g. "5 / 10".
        if (NOT_DOUBLE_VALUE < position) {
            SpannableStringBuilder builder = new SpannableStringBuilder(value);
            // The second value is appended only when it is positive.
            if (0 < badge.getSecondValue()) {
                String secondValue = String.valueOf(badge.getSecondValue());
                builder.append(" / ");
                builder.append(secondValue);
            }
            // Only the first value's characters are colored. The " / " and the second value keep
            // the default text color.
            builder.setSpan(new ForegroundColorSpan(colors[badge.getLevel()]),
                    0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            return builder;
        } else {
            return value;
        }
    }

    /**
     * The view holder class of RecyclerView adapter
     */
    class BadgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView value;
        ImageView imageView;

        BadgeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.fragment_badge_title);
            value = (TextView) itemView.findViewById(R.id.fragment_badge_value);
            imageView = (ImageView) itemView.findViewById(R.id.fragment_badge_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the row position set in onBindViewHolder.
            int index = (int) v.getTag();
            Badge badge = badges.get(index);
            ContentActivity.startActivity(v.getContext(),
                    BadgeFragment.class.getCanonicalName(),
                    BadgeFragment.getDataBundle(badge));
        }
    }
}
