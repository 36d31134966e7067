/*
 * Inflates help_fragment and wires its helpTutorial view to open the tutorial screen through the
 * app's intent builder with the action "tutorial.VIEW".
 */
package com.renvifen.core.modules.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;

/**
 * The help text, and a button that opens the tutorial.
 */
public class HelpFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        view.findViewById(R.id.helpTutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the action alone, so the tutorial receives no extras.
                startActivity(new Intents.Builder("tutorial.VIEW").toIntent(), true);
            }
        });
        return view;
    }
}
