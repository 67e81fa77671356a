package com.elviza.view.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.event.ClueSelectedEvent;
import com.elviza.view.model.Clue;
import com.elviza.view.model.FormulaError;
import com.elviza.view.util.BusProvider;

/**
 * Adapter for the clue list. Each row shows "name = value" and a status tint, and tapping it posts
 * a ClueSelectedEvent with the clue and its row index.
 */
public class CluesAdapter extends RecyclerView.Adapter<CluesAdapter.ViewHolder> {
    private Clue[] mClues;

    private Context mContext;


    public CluesAdapter(Clue[] myDataset) {
        mClues = myDataset;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public ImageView mImg;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.clues_title);
            mImg = (ImageView) v.findViewById(R.id.clues_img);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CluesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_clue, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // This is kept so onBindViewHolder can resolve colours. It is only set once a holder has
        // been created, so binding always follows this call.
        mContext = parent.getContext();

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Clue clue = mClues[position];
        String result = clue.getStringValue();
        String formatString = "%s = %s";
        final int green = mContext.getResources().getColor(R.color.clue_ok);
        final int yellow = mContext.getResources().getColor(R.color.clue_warning);
        final int red = mContext.getResources().getColor(R.color.clue_error);
        final int grey = mContext.getResources().getColor(R.color.clue_nothing);

        String resultString;
        int resultTint;
        // Green means the formula evaluated. Otherwise an empty formula shows grey with a blank
        // value, a result equal to the clue's own name shows red, and anything else shows yellow.
        // Red and yellow both display the raw formula.
        if (clue.get_errorCode() == FormulaError.NOMATHERROR) {
            resultString = String.format(formatString, clue.get_name(), result);
            resultTint = green;
        } else {
            if (clue.get_formula().length() <= 0) {
                resultTint = grey;
                resultString = String.format(formatString, clue.get_name(), "");
            } else {
                if (clue.get_name().equals(result)) {
                    resultTint = red;
                    resultString = String.format(formatString, clue.get_name(), clue.get_formula());
                } else {
                    resultTint = yellow;
                    resultString = String.format(formatString, clue.get_name(), clue.get_formula());
                }
            }
        }

        holder.mTitle.setText(resultString);
        holder.mImg.setColorFilter(resultTint);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed here is the position captured at bind time. It can be stale if
                // the array changes without a rebind.
                BusProvider.getInstance().post(new ClueSelectedEvent(clue, position));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mClues.length;
    }

    /**
     * Row ids are just positions, so an id follows the slot rather than the clue.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This only swaps the array reference. Callers must notify the adapter themselves, or the list
     * will keep showing the old rows.
     */
    public void setClues(Clue[] clues) {
        this.mClues = clues;
    }

    public Clue[] getClues() {
        return mClues;
    }
}
