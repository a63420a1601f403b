/*
 * Inflates the edit card and forwards its button's click to the host activity. The host is
 * captured as PlayerCardFragment.OnPlayerCardButtonClickListener in onAttach and released in
 * onDetach, so the host must implement that interface.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.R;

/**
 * Hub card that leads to editing the player. Its edit button reaches the host activity through the
 * same listener as the player card's edit button.
 */
public class EditCardFragment extends HubCardFragment {

    private PlayerCardFragment.OnPlayerCardButtonClickListener editButtonClickListener;

    public static EditCardFragment newInstance() {
        return new EditCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_card, container, false);

        view.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check skips a click that arrives after onDetach has dropped the host.
                if (editButtonClickListener != null) editButtonClickListener.onEditButtonClick();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host without the interface fails at attach time with a message naming it, rather than
        // at the first click.
        try {
            editButtonClickListener = (PlayerCardFragment.OnPlayerCardButtonClickListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlayerCardButtonClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from keeping a detached activity alive.
        editButtonClickListener = null;
    }
}
