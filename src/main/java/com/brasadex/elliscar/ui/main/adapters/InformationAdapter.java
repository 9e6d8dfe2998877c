/*
 * Shows numbered question-and-answer pairs, one item per entry of the titles array, pairing each
 * title with the answer at the same index.
 */
package com.brasadex.elliscar.ui.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;

public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.ViewHolder> {

    /**
     * Fag questions
     */
    private String[] titles;
    /**
     * Fag answers
     */
    private String[] text;
    /**
     * The formatting string resource id
     */
    private int titleId;

    public InformationAdapter(String[] titles, String[] textAnswers, int titleId) {
        this.titles = titles;
        this.text = textAnswers;
        this.titleId = titleId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_fag_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // titleId is a format string resource given the 1-based number and the title, so position
        // 0 passes 1 and titles[0].
        String title = holder.itemView.getContext()
                .getString(titleId, position + 1, titles[position]);

        holder.question.setText(title);
        holder.answer.setText(text[position]);
    }


    @Override
    public int getItemCount() {
        // The count follows titles only, so the answers array must have at least as many entries
        // or binding throws ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    /**
     * ViewHolder for {@link InformationAdapter RecyclerView} items
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView question;
        TextView answer;

        /**
         * Information question and answer item
         *
         * @param itemView the root view of item
         */
        ViewHolder(View itemView) {
            super(itemView);
            question = (TextView) itemView.findViewById(R.id.question_text_view);
            answer = (TextView) itemView.findViewById(R.id.answer_text_view);
        }
    }
}
