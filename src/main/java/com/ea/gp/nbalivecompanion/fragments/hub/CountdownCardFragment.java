/*
 * Hub card that counts whole days down to the trial release and, once that has passed, to the full
 * release, with earlier release days for US, Canada and Mexico locales. The two Calendar fields
 * are static and shared by all instances: the static block fixes month and year, and updateCount
 * sets the day of month from the current locale each time the view is created. A watch button
 * opens a fixed web address in a browser.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.GameFaceTextView;

import java.util.Calendar;
import java.util.Locale;

public class CountdownCardFragment extends HubCardFragment {
    private final static String TAG = CountdownCardFragment.class.getName();

    public static CountdownCardFragment newInstance() {
        return new CountdownCardFragment();
    }

    @Bind(R.id.header)
    protected GameFaceTextView header;

    @Bind(R.id.count)
    protected GameFaceTextView count;

    @Bind(R.id.days)
    protected GameFaceTextView days;

    /**
     * The day of month is set later by updateCount; the time-of-day fields keep the values from
     * Calendar.getInstance when the class was initialised.
     */
    private static final Calendar releaseDate;

    private static final int RELEASE_DAY_US = 6;
    private static final int RELEASE_DAY_OTHER = 8;
    private static final int RELEASE_MONTH = Calendar.OCTOBER;
    private static final int RELEASE_YEAR = 2015;

    private static final Calendar sneakPeakReleaseDate;

    private static final int TRIAL_RELEASE_DAY_US = 16;
    private static final int TRIAL_RELEASE_DAY_OTHER = 18;
    private static final int TRIAL_RELEASE_MONTH = Calendar.SEPTEMBER;
    private static final int TRIAL_RELEASE_YEAR = 2015;

    private static final String US_COUNTRY_CODE = "US";
    private static final String CANADA_COUNTRY_CODE = "CA";
    private static final String MEXICO_COUNTRY_CODE = "MX";
    private static final String WATCH_NOW_URI = "http://www.sports-publisher.example/basketball";

    static {
        // Only month and year are set here; the day depends on the locale and is filled in per
        // view.
        releaseDate = Calendar.getInstance();
        releaseDate.set(Calendar.MONTH, RELEASE_MONTH);
        releaseDate.set(Calendar.YEAR, RELEASE_YEAR);

        sneakPeakReleaseDate = Calendar.getInstance();
        sneakPeakReleaseDate.set(Calendar.MONTH, TRIAL_RELEASE_MONTH);
        sneakPeakReleaseDate.set(Calendar.YEAR, TRIAL_RELEASE_YEAR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_countdown_card, container, false);
        ButterKnife.bind(this, v);

        updateCount();

        return v;
    }

    @Override
    public void onDestroy() {
        // Unbinds the views before the superclass teardown.
        ButterKnife.unbind(this);

        super.onDestroy();
    }

    @OnClick(R.id.watchButton)
    protected void handleWatchClick() {
        Intent browserIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(WATCH_NOW_URI)
        );
        startActivity(browserIntent);
    }

    private void updateCount() {

        Locale currentLocale = getResources().getConfiguration().locale;
        String currentCountry = currentLocale.getCountry();

        // US, CA and MX use the earlier days, 6 and 16; every other country uses 8 and 18.
        if (currentCountry.equals(US_COUNTRY_CODE) || currentCountry.equals(CANADA_COUNTRY_CODE) || currentCountry.equals(MEXICO_COUNTRY_CODE)) {
            releaseDate.set(Calendar.DAY_OF_MONTH, RELEASE_DAY_US);
            sneakPeakReleaseDate.set(Calendar.DAY_OF_MONTH, TRIAL_RELEASE_DAY_US);
        } else {
            releaseDate.set(Calendar.DAY_OF_MONTH, RELEASE_DAY_OTHER);
            sneakPeakReleaseDate.set(Calendar.DAY_OF_MONTH, TRIAL_RELEASE_DAY_OTHER);
        }

        // determine which release date to count down to (play trial or full release)
        int daysLeft = getRemainingDaysFor(sneakPeakReleaseDate);
        // Below 1 means the trial is less than a full day away or already past, so the count
        // switches to the full release and the launch header.
        if (daysLeft < 1) {
            daysLeft = getRemainingDaysFor(releaseDate);
            header.setText(getResources().getString(R.string.launch_header));
        } else {
            header.setText(getResources().getString(R.string.sneakpeek_header));
        }

        // Once both dates have passed, all three texts are blanked.
        if( daysLeft<1 ) {
            header.setText("");
            days.setText("");
            count.setText("");
        } else {
            count.setText(Integer.toString(daysLeft));
            // Exactly one day takes the singular label; anything above that takes the plural.
            if (daysLeft == 1) {
                days.setText(this.getResources().getText(R.string.countdown_day));
            } else {
                days.setText(this.getResources().getText(R.string.countdown_days));
            }

        }
    }

    /**
     * Integer division truncates toward zero, so 36 hours left gives 129600000 / 86400000 = 1,
     * while 20 hours left gives 0 and counts as passed; past dates give zero or negative values.
     */
    private int getRemainingDaysFor(Calendar releaseDate) {
        Calendar today = Calendar.getInstance();
        return (int)(( releaseDate.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60 * 60 * 24));
    }
}
