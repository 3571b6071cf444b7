/*
 * Provides a fragment whose only content is the inflated fragment_main layout, with no state or
 * behavior of its own.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MainFragment extends Fragment {

    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false so the fragment manager, not this call, attaches the view to its container.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }
}
