/*
 * Binds ChallengeRankingObject rows to cards, using one item layout for description, header and
 * team rows. A non-null challenge text makes a description row; otherwise a position image of -2
 * marks the header. Holders are recycled across kinds, so each branch sets visibility for the
 * views it uses and hides the rest. The team branch also resets card and text styling before
 * applying the own-team or header look. The list is kept by reference, not copied.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;

import java.util.List;

public class ChallengeRankingAdapter extends RecyclerView.Adapter<ChallengeRankingViewHolder> {

  List<ChallengeRankingObject> teamRankingList;
  Context context;

  /**
   * Keeps the caller's list itself; ChallengeFragment5 passes its static list, which it clears and
   * refills before creating the adapter.
   */
  public ChallengeRankingAdapter(Context c, List<ChallengeRankingObject> teamRankingList) {
    this.context = c;
    this.teamRankingList = teamRankingList;
  }

  @NonNull
  @Override
  public ChallengeRankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView;
    // Inflated with attachToRoot false, because RecyclerView adds the item view itself.
    itemView = LayoutInflater.from(context).inflate(R.layout.model_challenge_ranking, parent, false);
    return new ChallengeRankingViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ChallengeRankingViewHolder holder, int position) {
    // A non-null challenge text marks a description row; only the 3-argument
    // ChallengeRankingObject constructor sets it.
    if (teamRankingList.get(position).getChallengeText() != null) {
      holder.card.setCardElevation(0);
      holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.aviva_white));
      holder.ranking.setVisibility(View.GONE);
      holder.nameTxt.setVisibility(View.GONE);
      holder.topicValue.setVisibility(View.GONE);
      holder.positionResource.setVisibility(View.GONE);
      holder.places.setVisibility(View.GONE);

      holder.title_layout.setVisibility(View.VISIBLE);
      holder.challenge_icon.setVisibility(View.VISIBLE);
      holder.challenge_icon.setImageResource(teamRankingList.get(position).getChallengeIcon());
      holder.challenge_title.setVisibility(View.VISIBLE);
      holder.challenge_title.setText(teamRankingList.get(position).getChallengeTitle());
      holder.challenge.setVisibility(View.VISIBLE);
      holder.challenge.setText(teamRankingList.get(position).getChallengeText());

      // Full width and content height; a new FrameLayout.LayoutParams has zero margins, replacing
      // any earlier params left on this recycled card.
      holder.card.setLayoutParams(new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, // width
          FrameLayout.LayoutParams.WRAP_CONTENT  // height
      ));

    } else {
      // A recycled holder may still carry the header's or the user's team styling: the card and
      // the texts start again as the layout gives them (the challenge text is never restyled).
      holder.card.setCardElevation(context.getResources().getDimension(R.dimen.cardview_default_elevation));
      holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cardview_light_background));
      // getTextSize returns pixels, so the size is reapplied with COMPLEX_UNIT_PX; SP would scale
      // it a second time.
      for (TextView text : new TextView[] {holder.nameTxt, holder.topicValue, holder.ranking}) {
        text.setTextColor(holder.challenge.getTextColors());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.challenge.getTextSize());
      }
      // Clears the 10 dp padding that the header branch puts on the rank text.
      holder.ranking.setPadding(0, 0, 0, 0);
      holder.title_layout.setVisibility(View.GONE);
      holder.challenge_icon.setVisibility(View.GONE);
      holder.challenge_title.setVisibility(View.GONE);
      holder.challenge.setVisibility(View.GONE);
      holder.nameTxt.setVisibility(View.VISIBLE);
      holder.topicValue.setVisibility(View.VISIBLE);
      holder.positionResource.setVisibility(View.VISIBLE);
      holder.places.setVisibility(View.VISIBLE);
      // getText returns team name, rank and value in that order, so index 0 is the name and index
      // 2 the value.
      holder.nameTxt.setText(teamRankingList.get(position).getText()[0]);
      holder.topicValue.setText(teamRankingList.get(position).getText()[2]);
      // The lostWon values 1, -1 and 0 pick the up, down or neutral arrow; the header's -2 falls
      // to the default.
      holder.positionResource.setImageResource(getpositionImage(teamRankingList.get(position).getPositionImage()));
      int places = teamRankingList.get(position).getPlaces();
      String placesToText = Integer.valueOf(places).toString();
      // When places is 0, the text is cleared and the colour is not set.
      if (places > 0) {
        // A count of 3 gives "+3" in green; a negative count already carries its minus sign, so -2
        // shows as "-2" in red.
        holder.places.setText(String.format("%s%s", '+', placesToText));
        holder.places.setTextColor(ContextCompat.getColor(context, R.color.green));
      } else if (places < 0) {
        holder.places.setText(placesToText);
        holder.places.setTextColor(ContextCompat.getColor(context, R.color.red));
      } else {
        holder.places.setText("");
      }

      // Applied after the reset above, so the own-team colour and flat card override the default
      // card styling.
      if (teamRankingList.get(position).getYourTeam() == true) {
        holder.card.setCardElevation(0);
        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.light_green));
      }

      // A non-zero image resource, such as the winner drawable on rank-1 rows, replaces the rank
      // number; otherwise the rank is shown as text.
      if (teamRankingList.get(position).getImageResource() != 0) {
        holder.ranking.setVisibility(View.GONE);
        holder.rankingResource.setVisibility(View.VISIBLE);
        holder.rankingResource.setImageResource(teamRankingList.get(position).getImageResource());
      } else {
        holder.rankingResource.setVisibility(View.GONE);
        holder.ranking.setVisibility(View.VISIBLE);
        holder.ranking.setText(teamRankingList.get(position).getText()[1]);
        // A position image of -2 marks the header row
        if (teamRankingList.get(position).getPositionImage() == -2) {
          holder.nameTxt.setTextColor(ContextCompat.getColor(context, R.color.black));
          holder.topicValue.setTextColor(ContextCompat.getColor(context, R.color.black));
          holder.ranking.setTextColor(ContextCompat.getColor(context, R.color.black));
          holder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
          holder.topicValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
          holder.ranking.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
          // 10 dp converted to pixels and truncated; a density of 2.0 gives 20 px.
          int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
          holder.ranking.setPadding(pad, pad, pad, pad);
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, // width
              FrameLayout.LayoutParams.WRAP_CONTENT  // height
          );
          params.setMargins(0, 0, 0, 0);
          holder.card.setLayoutParams(params);
          holder.card.setCardElevation(0);
          holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.aviva_lighter_gray));
          // The header has no move count, so this view is hidden again after the earlier lines
          // made it visible.
          holder.places.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Formats a move count as "+n" for gains and "n" for losses, with the minus sign kept, or null
   * for 0; 4 gives "+4".
   */
  public String getPlacesConfig(int places) {
    String placesToText;
    if (places > 0) {
      placesToText = '+' + Integer.valueOf(places).toString();
    } else if (places < 0) {
      placesToText = Integer.valueOf(places).toString();
    } else return null;

    return placesToText;
  }

  @Override
  public int getItemCount() {
    // One row per list entry, with the description and header rows included.
    return teamRankingList.size();
  }

  /**
   * Maps a lostWon direction to an arrow drawable; any other value, such as the header's -2, gives
   * the transparent colour resource.
   */
  public int getpositionImage(int resource) {
    switch (resource) {
      case 1:
        return R.drawable.up_position;
      case -1:
        return R.drawable.down_position;
      case 0:
        return R.drawable.neutral_position;
      default:
        return R.color.transparent;
    }
  }

}
