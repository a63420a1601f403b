/*
 * Factory mapping each HubCardType to a new instance of its card fragment.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.support.v4.app.Fragment;

public abstract class HubCardFragment extends Fragment {

	public static HubCardFragment newInstance(HubCardType hubCardType) throws Exception {
			switch (hubCardType) {
				case EDIT:
					return EditCardFragment.newInstance();
				case PLAYER:
					return PlayerCardFragment.newInstance();
				case COUNTDOWN:
					return CountdownCardFragment.newInstance();
				default:
					// None of the three current enum values reaches this branch; only a type added
					// without a case would.
					throw new Exception(
							"Unrecognized card type. Use one of EDIT, MAIN, COUNTDOWN");
		}
	}

	public enum HubCardType {
		EDIT,
		PLAYER,
		COUNTDOWN
	}
}
