/*
 * Turns a list of Friend objects into list rows, each showing the full name, the rank1 value and a
 * profile picture loaded by Picasso.
 */
package com.brasadex.elliscar.ui.Ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.view.CompanyTextView;

import java.util.ArrayList;

public class FriendsAdapter extends ArrayAdapter<Friend> {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * The same list the caller passed in, read on every getView call, so changes made to it (such
     * as sorting in BrakingFragment.makeData) appear on redraw.
     */
    private ArrayList<Friend> arrayList;

    public FriendsAdapter(Context context, ArrayList<Friend> arrayList) {
        super(context, R.layout.friend_item, arrayList);
        this.context = context;
        this.arrayList = arrayList;
    }


    /**
     * Inflates a new friend_item row on each call without reusing convertView, then fills it from
     * the friend at that position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.friend_item, parent, false);

        // Get icon
        final ImageView pic_view = (ImageView) rowView.findViewById(R.id.profile_pic);

        CompanyTextView name = (CompanyTextView) rowView.findViewById(R.id.name);
        CompanyTextView points = (CompanyTextView) rowView.findViewById(R.id.points);
        name.setText(arrayList.get(position).name + " " + arrayList.get(position).surname);
        // A null rank1, as on the placeholder friends, leaves the points text as the layout sets
        // it.
        if (arrayList.get(position).rank1 != null) {
            points.setText(arrayList.get(position).rank1);
        }

        // Picasso loads the picture asynchronously; fit() resizes it to the ImageView and
        // centerCrop fills the view before CircleTransform is applied.
        Picasso.get().load(arrayList.get(position).profilePic).centerCrop().transform(new CircleTransform()).fit().into(pic_view);

        return rowView;
    }
}
