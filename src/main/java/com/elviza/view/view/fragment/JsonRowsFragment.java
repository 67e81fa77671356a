package com.elviza.view.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * A scrolling column with one row view per JSON object of a search result (its logs or bugs).
 */
public abstract class JsonRowsFragment extends Fragment {
    private final int mLayout;
    private final int mListId;
    private LinkedList<JSONObject> mRows;
    private LinearLayout mListView;

    protected JsonRowsFragment(int layout, int listId) {
        mLayout = layout;
        mListId = listId;
    }

    /**
     * May be called before or after the view exists; a null list shows nothing.
     */
    protected void setRows(LinkedList<JSONObject> rows) {
        mRows = rows;
        fillList();
    }

    protected abstract View newRow(Context context, JSONObject row);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayout, container, false);
        mListView = (LinearLayout) view.findViewById(mListId);
        fillList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }

    private void fillList() {
        if (mListView == null) {
            return;
        }
        mListView.removeAllViews();
        if (mRows != null) {
            for (JSONObject row : mRows) {
                mListView.addView(newRow(mListView.getContext(), row));
            }
        }
    }
}
