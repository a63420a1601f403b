/*
 * Pages through tutorial cards described by two parallel resource arrays and tells the host
 * activity when the user presses the last card's button. onCreate builds the cards into the pager
 * data, and the adapter is a TutorialPagerAdapter that gets this fragment as the listener for card
 * buttons. The host must implement OnTutorialCompleteListener. setReset requests a reset of the
 * pager the next time its view is created.
 */
package com.ea.gp.nbalivecompanion.fragments.facecapture;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.adapters.TutorialPagerAdapter;
import com.ea.gp.nbalivecompanion.fragments.PagerFragment;
import com.ea.gp.nbalivecompanion.models.TutorialCard;

import java.util.ArrayList;

public class TutorialFragment extends PagerFragment implements TutorialCardFragment.OnTutorialCardButtonClickListener {

    public interface OnTutorialCompleteListener {
        void onTutorialComplete();
    }

    private OnTutorialCompleteListener tutorialCompleteListener;

    protected boolean isReset = false;

    public TutorialFragment() {}

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    public boolean isReset() {
        return isReset;
    }

    public void setReset(boolean reset) {
        isReset = reset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerData = getTutorialCards();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((GameFaceApplication)getActivity().getApplication()).getTrackingHelper().trackPageView(this);

        // Reset runs once per request: the flag is cleared afterwards, so later view creations do
        // not reset again unless setReset(true) is called again.
        if (isReset) {
            reset();
            isReset = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        init(fragmentView);

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is the completion listener. A host that does not implement it
            // fails here with a descriptive message.
            tutorialCompleteListener = (OnTutorialCompleteListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTutorialCompleteListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tutorialCompleteListener = null;
    }

    @Override
    public void onTutorialCardButtonClick() {
        // A click that arrives while there is no pager view is ignored and does not complete the
        // tutorial.
        if (viewPager == null) {
            return;
        }

        tutorialCompleteListener.onTutorialComplete();
    }

    @Override
    protected void initAdapter() {
        // The adapter is assigned before the superclass's initAdapter runs, so that call already
        // sees it.
        pagerAdapter = new TutorialPagerAdapter(getFragmentManager(), this);
        super.initAdapter();
    }

    private ArrayList<TutorialCard> getTutorialCards() {
        Resources resources = getResources();

        ArrayList<TutorialCard> tutorialCards = new ArrayList<>();
        TypedArray captions = resources.obtainTypedArray(R.array.tutorial_captions);
        TypedArray drawables = resources.obtainTypedArray(R.array.tutorial_drawables);
        // The caption count decides how many cards there are, and the drawables array is read at
        // the same index, with an entry that is not a resource falling back to icon_glasses. Only
        // the last card gets call-to-action text, so only that card shows a button.
        int count = captions.length();

        for (int i = 0; i < count; i++) {
            String caption = captions.getString(i);
            String callToAction = null;
            if (i == count - 1) {
                callToAction = resources.getString(R.string.tutorial_end_call_to_action);
            }

            TutorialCard tutorialCard = new TutorialCard(drawables.getResourceId(i, R.drawable.icon_glasses), caption, callToAction);
            tutorialCards.add(tutorialCard);
        }

        // Both typed arrays are recycled once read, and they must not be used after this.
        captions.recycle();
        drawables.recycle();

        return tutorialCards;
    }
}
