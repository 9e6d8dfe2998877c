/*
 * Caches the views of one ranking item layout, so ChallengeRankingAdapter looks them up once per
 * created holder instead of on every bind. The fields are package-private and the adapter writes
 * them directly, showing or hiding them for each row kind.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;

public class ChallengeRankingViewHolder extends RecyclerView.ViewHolder {

  TextView ranking;
  TextView nameTxt;
  TextView topicValue;
  TextView places;
  ImageView rankingResource;
  ImageView positionResource;
  CardView card;
  LinearLayout title_layout;
  TextView challenge;
  TextView challenge_title;
  ImageView challenge_icon;

  public ChallengeRankingViewHolder(@NonNull View itemView) {
    super(itemView);
    title_layout = itemView.findViewById(R.id.title_layout);
    challenge = itemView.findViewById(R.id.challenge);
    challenge_title = itemView.findViewById(R.id.challenge_title);
    challenge_icon = itemView.findViewById(R.id.challenge_icon);
    ranking = itemView.findViewById(R.id.ranking);
    nameTxt = itemView.findViewById(R.id.nameTxt);
    topicValue = itemView.findViewById(R.id.topicValue);
    rankingResource = itemView.findViewById(R.id.rankingResource);
    // Bound to the view with id improvementImage, which shows the up, down or neutral arrow.
    positionResource = itemView.findViewById(R.id.improvementImage);
    card = itemView.findViewById(R.id.card);
    places = itemView.findViewById(R.id.places);
  }

}
