/*
 * Inflates the offset formula layout without attaching it to the container, since the fragment
 * manager adds the returned view; the fragment holds no state or logic.
 */
package com.elviza.view.view.fragment.formulatype;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.view.R;

public class OffsetFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_formulatype_offset, container, false);
    }
}
