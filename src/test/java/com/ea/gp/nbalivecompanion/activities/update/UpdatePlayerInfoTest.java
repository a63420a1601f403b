/*
 * Robolectric tests of the player-details form: opening it from the scan tab, filtering the typed
 * names, filling the linked country, state and city spinners, and saving the player. The spinner
 * options are loaded off the main thread, so openFormAndWaitForOptions starts the form through
 * AppHost and keeps running the main looper until the country spinner has entries. select then
 * picks an item by its text and idles so that the selection listeners can refill the dependent
 * spinners. shown reads back what a spinner offers, and tests compare those lists after each
 * choice.
 */
package com.ea.gp.nbalivecompanion.activities.update;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.TabContentActivity;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * instrumentedPackages has Robolectric instrument the classes in the views.hdl package, so shadows
 * can apply to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ea.gp.nbalivecompanion.views.hdl")
public class UpdatePlayerInfoTest
{
    /** The form fills its spinners once the options from res/raw are loaded in the background. */
    private static Activity openFormAndWaitForOptions(Intent intent) throws InterruptedException
    {
        Activity form = AppHost.start(intent);
        Spinner country = form.findViewById(R.id.countrySpinner);
        // This loop polls up to 250 times, each round sleeping 20 ms and running 20 ms of looper
        // time, which gives about 5 s of real time before the assertion below fails. The sleep
        // gives the loader's thread time to run, and the idle runs the callbacks it posts.
        for (int i = 0; i < 250 && country.getCount() == 0; i++)
        {
            Thread.sleep(20);
            AppHost.idle(Duration.ofMillis(20));
        }
        assertTrue("country options shown", country.getCount() > 0);
        return form;
    }

    @SuppressWarnings("unchecked")
    private static void select(Activity form, int spinnerId, String value)
    {
        Spinner spinner = form.findViewById(spinnerId);
        // The position is looked up by the item's text, so value must match an adapter entry
        // exactly, and the cast expects an ArrayAdapter of strings.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
        // The 100 ms idle lets the item-selected listener refill the next spinner before the
        // caller picks from it.
        AppHost.idle(Duration.ofMillis(100));
    }

    private static List<String> shown(Activity form, int spinnerId)
    {
        Spinner spinner = form.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        // A spinner that is not visible reads as an empty list whatever its adapter holds, which
        // is how the tests tell that a spinner is hidden.
        for (int i = 0; spinner.getVisibility() == View.VISIBLE && i < spinner.getCount(); i++)
        {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void detailsEditedFromTheScanTabAreSavedAndShownThere() throws InterruptedException
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission is granted before the tabs start. Clicking the edit image starts
        // the form, whose intent AppHost.nextStarted takes from the tabs and launches.
        Activity tabs = AppHost.start(new Intent(app, TabContentActivity.class));
        tabs.findViewById(R.id.edit_image_view).performClick();
        Activity form = openFormAndWaitForOptions(AppHost.nextStarted(tabs));

        EditText first = form.findViewById(R.id.firstNameField);
        EditText last = form.findViewById(R.id.lastNameField);
        // "Jo-hn 2" is only 7 characters, so nothing is cut from it, and dropping the hyphen,
        // space and digit leaves "JOHN".
        first.setText("Jo-hn 2");
        last.setText("McDonald-Smithson");
        // capitals, letters only; the last name is cut to 12 before the non-letters go
        assertEquals("JOHN", first.getText().toString());
        assertEquals("MCDONALDSMI", last.getText().toString());
        ((EditText) form.findViewById(R.id.jerseyNumberField)).setText("23");
        select(form, R.id.countrySpinner, "Canada");
        select(form, R.id.stateSpinner, "Quebec");
        select(form, R.id.citySpinner, "Montreal");
        select(form, R.id.schoolSpinner, "Lakeside University");
        select(form, R.id.handednessSpinner, "Left");
        select(form, R.id.teamSpinner, "Harbor Pilots");
        // The check button saves the form and finishes it. The idle lets the tabs refresh, so that
        // they show the new names.
        form.findViewById(R.id.checkButton).performClick();
        AppHost.idle(Duration.ofMillis(100));

        assertTrue(form.isFinishing());
        assertTrue(AppHost.visibleTexts(tabs).containsAll(Arrays.asList("JOHN", "MCDONALDSMI")));
        // the player lives only in the preferences (JSON), which is what a restart reads
        Player saved = GameFaceApplication.getInstance().getPreferenceManager().getPlayerMetadata();
        // All nine fields are compared as one ordered list, so a mismatch reports the whole saved
        // record at once.
        assertEquals(Arrays.asList("JOHN", "MCDONALDSMI", "23", "Canada", "Quebec", "Montreal", "Lakeside University", "Left", "Harbor Pilots"),
                Arrays.asList(saved.getFirstName(), saved.getLastName(), saved.getJerseyNumber(), saved.getCountry(), saved.getState(),
                        saved.getCity(), saved.getSchool(), saved.getHandedness(), saved.getTeam()));
    }

    /** A form closed before the options have loaded is left alone when they arrive; the next form fills. */
    @Test
    public void formClosedBeforeTheOptionsLoadIsLeftAloneWhenTheyArrive() throws InterruptedException
    {
        // A fresh application starts with the options flag false, so the lifecycle on the next
        // line runs before any options have arrived.
        assertFalse(GameFaceApplication.getInstance().getUserDataManager().getPlayerOptionsLoaded());
        // The form is created, started, stopped and destroyed in one chain, so it is gone before
        // the load finishes. The test passes when nothing fails on arrival and a second form still
        // fills.
        Robolectric.buildActivity(UpdatePlayerInfoActivity.class).create().start().stop().destroy();
        openFormAndWaitForOptions(new Intent(RuntimeEnvironment.getApplication(), UpdatePlayerInfoActivity.class));
    }

    /** Opened before the options have loaded, the form fills itself when they arrive. */
    @Test
    public void countryThenStateThenCity() throws InterruptedException
    {
        Activity form = openFormAndWaitForOptions(new Intent(RuntimeEnvironment.getApplication(), UpdatePlayerInfoActivity.class));
        // By default United States is selected, its state list opens with an empty entry, and the
        // city spinner offers nothing until a state is picked.
        assertEquals("United States", ((Spinner) form.findViewById(R.id.countrySpinner)).getSelectedItem());
        assertEquals(Arrays.asList("", "California", "New York", "Texas"), shown(form, R.id.stateSpinner));
        assertEquals(Arrays.asList(), shown(form, R.id.citySpinner));

        select(form, R.id.stateSpinner, "Texas");
        // Picking Texas fills the cities, again led by an empty entry.
        assertEquals(Arrays.asList("", "Austin", "Dallas", "Houston"), shown(form, R.id.citySpinner));

        // a country without states: no state spinner, its cities at once
        select(form, R.id.countrySpinner, "Spain");
        assertEquals(Arrays.asList(), shown(form, R.id.stateSpinner));
        assertEquals(Arrays.asList("", "Barcelona", "Madrid", "Valencia"), shown(form, R.id.citySpinner));

        // Moving from Spain back to a country with states hides the cities again, so Spain's
        // cities do not linger under Canada.
        select(form, R.id.countrySpinner, "Canada");
        assertEquals(Arrays.asList("", "Ontario", "Quebec"), shown(form, R.id.stateSpinner));
        assertEquals(Arrays.asList(), shown(form, R.id.citySpinner));
    }
}
