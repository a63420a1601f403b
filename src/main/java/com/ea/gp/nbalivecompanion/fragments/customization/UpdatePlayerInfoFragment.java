/*
 * Edits a player's name, jersey number and profile choices, then hands the result to the host
 * activity. The host must implement PlayerInfoUpdateListener. setDefaultPlayerInfo supplies the
 * player whose values fill the form, and populateSpinners fills the choice lists from
 * UserDataManager, waiting for a load callback if the options are not ready yet. Choosing a
 * country reloads the states and cities, and choosing a state reloads the cities; the player's own
 * state and city are restored when the choice matches the player's. The check button is coloured
 * only while both names are non-empty, and pressing it then copies the fields into the player and
 * reports it.
 */
package com.ea.gp.nbalivecompanion.fragments.customization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.fragments.base.BaseFragment;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.views.NBALive2019EditText;

import java.util.ArrayList;

public class UpdatePlayerInfoFragment extends BaseFragment {
    /**
     * Only these 52 ASCII letters pass the name filter; digits, spaces, hyphens, apostrophes and
     * accented letters are dropped.
     */
    static private String ALPHABETIC =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Bind(R.id.firstNameField) protected NBALive2019EditText firstNameField;
    @Bind(R.id.lastNameField) protected NBALive2019EditText lastNameField;
    @Bind(R.id.jerseyNumberField) protected NBALive2019EditText jerseyNumber;
    @Bind(R.id.countrySpinner) protected Spinner countrySpinner;
    @Bind(R.id.stateSpinner) protected Spinner stateSpinner;
    @Bind(R.id.citySpinner) protected Spinner citySpinner;
    @Bind(R.id.schoolSpinner) protected Spinner schoolSpinner;
    @Bind(R.id.handednessSpinner) protected Spinner handednessSpinner;
    @Bind(R.id.teamSpinner) protected Spinner teamSpinner;
    @Bind(R.id.checkButton) protected ImageButton checkButton;

    private PlayerInfoUpdateListener playerInfoUpdateListener;
    private Player player;

    private boolean isBackEnabled;

    /**
     * Registered by populateSpinners while the options load; removed with the view it fills.
     */
    private UserDataManager.PlayerOptionsListener playerOptionsListener;

    public static UpdatePlayerInfoFragment newInstance() {

        return new UpdatePlayerInfoFragment();
    }

    public UpdatePlayerInfoFragment() {

        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update_player_info, container, false);
        ButterKnife.bind(this, view);

        // Removes every character not in ALPHABETIC from the incoming range. Returning null keeps
        // the input as typed, and any other return value replaces it. lettersOnly is result with
        // some characters removed, so the case-insensitive compare is equal only when nothing was
        // removed. Example: pasting "O'NEIL" gives lettersOnly "ONEIL", which differs, so "ONEIL"
        // is inserted; typing "A" returns null.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)  {

                char[] slot = new char[end-start];
                TextUtils.getChars(source,start,end,slot,0);
                String result = new String(slot);
                String lettersOnly = nonAlphabeticRemoved(result);
                CharSequence replacement = lettersOnly;
                if(result.compareToIgnoreCase(lettersOnly)!=0) {
                    // Styled input keeps its spans: they are copied onto a copy of the source
                    // whose filtered range is then replaced.
                    if (source instanceof Spanned) {
                        SpannableStringBuilder temp = new SpannableStringBuilder(source);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, temp, 0);
                        return temp.replace(start, end, replacement);
                    }
                }
                else{
                    replacement =null;
                }
                return replacement;
            }

            // Keeps the allowed characters in their original order; an empty input gives an empty
            // string.
            private String nonAlphabeticRemoved(CharSequence s){
                int i;
                String resultString="";
                for(i=0;i< s.length();i++){
                    char tempC = s.charAt(i);
                    if(ALPHABETIC.indexOf(tempC)!=-1){
                        resultString+=tempC;
                    }
                }
                return resultString;
            }
        };

        // Each edit runs verifyName again, so the check icon follows the typing.
        firstNameField.addTextChangedListener(new NameTextWatcher());
        lastNameField.addTextChangedListener(new NameTextWatcher());
        // Filters run in array order: the text is upper-cased, cut to 18 characters (12 for the
        // last name), then stripped of non-letters. Both fields share the one letters-only filter,
        // which keeps no state.
        firstNameField.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(18),inputFilter});
        lastNameField.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(12),inputFilter});

        enableBack(isBackEnabled);
        addCloseKeyboardListeners(view);
        // The application context from the attached activity is used for the adapters; the options
        // may still be loading, in which case filling is deferred.
        populateSpinners(getActivity().getApplicationContext());

        return view;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {

            // The host activity must implement PlayerInfoUpdateListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            playerInfoUpdateListener = (PlayerInfoUpdateListener)getActivity();
        }
        catch (ClassCastException e) {

            throw new ClassCastException(getActivity().toString() + " must implement PlayerInfoUpdateListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // After detach, a valid check press still writes the fields into the player but reports
        // nothing.
        playerInfoUpdateListener = null;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // A view closed or recreated before the options load is not filled; a new view registers
        // again.
        GameFaceApplication.getInstance().getUserDataManager().removeListener(playerOptionsListener, UserDataManager.PlayerOptionsListener.class);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The bound view fields stay set between onDestroyView and onDestroy and are cleared here.
        ButterKnife.unbind(this);
    }

    public void setDefaultPlayerInfo(Player defaultPlayerInfo) {

        // A null argument throws NullPointerException. Edits made by updatePlayerFromFields go to
        // the stored clone, and that clone is the object passed to onPlayerInfoUpdated.
        player = defaultPlayerInfo.clone();
        // If the spinners are not filled yet, populateSpinners calls displayDefaultData again once
        // it fills them, so the player's values are still selected.
        displayDefaultData();
    }

    protected void handleBackPressed() {

        if (getActivity() != null) {

            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.checkButton)
    protected void onCheckButtonClicked() {

        // A name that fails the check shows a toast and leaves the player unchanged.
        if (verifyName()) {

            // player must already be set through setDefaultPlayerInfo, because its setters are
            // called directly.
            updatePlayerFromFields();
            if (playerInfoUpdateListener != null) {

                playerInfoUpdateListener.onPlayerInfoUpdated(player);
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(),
                    this.getResources().getString(R.string.player_info_require_name),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @OnItemSelected(R.id.countrySpinner)
    protected void onCountrySelected(AdapterView<?> parent, View view, int position, long id) {

        // The selection is read from the spinner, not from the position argument.
        String selectedCountry = (String)countrySpinner.getSelectedItem();
        Context context = getActivity().getApplicationContext();
        populateStateSpinnerByCountry(selectedCountry, context);
        // If the player's country is chosen, the state list just loaded is moved from the
        // default_state entry to the player's state; for any other country it stays on
        // default_state if listed, otherwise on its first entry.
        if (null != player
                && null != selectedCountry
                && selectedCountry.equals(player.getCountry())) {

            // This is the default country selected, so setup the default state.
            setSpinnerByValue(stateSpinner, player.getState());
        }
        // Cities are loaded after any state restore, so they match the state now shown.
        populateCitySpinnerByCountryAndState(selectedCountry,(String)stateSpinner.getSelectedItem(), context);
    }

    @OnItemSelected(R.id.stateSpinner)
    protected void onStateSelected(AdapterView<?> parent, View view, int position, long id) {

        String selectedCountry = (String)countrySpinner.getSelectedItem();
        String selectedState = (String)stateSpinner.getSelectedItem();
        populateCitySpinnerByCountryAndState(selectedCountry, selectedState, getActivity().getApplicationContext());
        // The player's city is selected only when both country and state match the player's;
        // otherwise the city list keeps the default_city entry or its first entry.
        if (null != player
                && null != selectedCountry
                && selectedCountry.equals(player.getCountry())
                && null != selectedState
                && selectedState.equals(player.getState())) {

            // This is the default country and state selected, so setup the default city.
            setSpinnerByValue(citySpinner, player.getCity());
        }
    }

    public void enableBack(boolean enabled) {

        isBackEnabled = enabled;
    }

    protected void populateSpinners(final Context context) {

        final UserDataManager userDataManager = GameFaceApplication.getInstance().getUserDataManager();
        // If the options are not loaded yet, a one-time listener is registered that runs this
        // method again and then removes itself, unless onDestroyView removes it first. Until then
        // the spinners stay empty.
        if (!userDataManager.getPlayerOptionsLoaded()) {

            // Wait for the options to be loaded.
            playerOptionsListener = new UserDataManager.PlayerOptionsListener() {

                @Override
                public void onPlayerOptionsLoaded() {

                    // The context captured from the first call is reused; this call finds the
                    // options loaded and fills the spinners.
                    populateSpinners(context);

                    userDataManager.removeListener(this, UserDataManager.PlayerOptionsListener.class);
                }
            };
            userDataManager.addListener(playerOptionsListener, UserDataManager.PlayerOptionsListener.class);

            return;
        }

        ArrayAdapter<String> adapter;

        // Player countries
        adapter = new ArrayAdapter<>(context, R.layout.spinner_item, userDataManager.getCountryOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        // After setAdapter a spinner shows its first entry, so states and cities are filled for
        // that country first; displayDefaultData may then select another country, which triggers
        // onCountrySelected.
        String selectedCountry = (String)countrySpinner.getSelectedItem();
        populateStateSpinnerByCountry(selectedCountry, context);
        populateCitySpinnerByCountryAndState(selectedCountry,(String)stateSpinner.getSelectedItem(), context);

        // School options
        adapter = new ArrayAdapter<>(context, R.layout.spinner_item, userDataManager.getSchoolOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolSpinner.setAdapter(adapter);

        // Handedness
        adapter = new ArrayAdapter<>(context, R.layout.spinner_item, userDataManager.getHandednessOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        handednessSpinner.setAdapter(adapter);

        // Desired Team
        adapter = new ArrayAdapter<>(context, R.layout.spinner_item, userDataManager.getTeamOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teamSpinner.setAdapter(adapter);

        // Runs last so the player's values, or the defaults, can be selected in the adapters that
        // are now filled; it does nothing while no player is set.
        displayDefaultData();
    }

    private void populateStateSpinnerByCountry(String selectedCountry, Context context) {

        ArrayList<String> options = GameFaceApplication.getInstance().getUserDataManager().getStateOptionsByCountry(selectedCountry);

        // The spinner is hidden when there are no options or only a single null entry. The adapter
        // is still replaced, with an empty list when options is null, so an earlier country's
        // states do not remain; an empty list selects null, which getValue later stores as "".
        if (null == options || options.isEmpty() || (1 == options.size() && null == options.get(0))) {

            stateSpinner.setVisibility(View.GONE);
            if (null == options) {
                options = new ArrayList<String>();
            }
        } else {
            stateSpinner.setVisibility(View.VISIBLE);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        String defaultValue = getActivity().getResources().getString(R.string.default_state);
        // Selects the default_state entry when the list contains it; otherwise the first entry
        // stays selected.
        setSpinnerByValue(stateSpinner, defaultValue);
    }

    private void populateCitySpinnerByCountryAndState(String selectedCountry, String selectedState, Context context) {
        ArrayList<String> cityOptions = GameFaceApplication.getInstance().getUserDataManager()
                .getCityOptionsByStateAndCountry(selectedState, selectedCountry);

        // Unlike states, a single null city is not treated as empty, so the spinner stays visible
        // in that case.
        if (cityOptions == null || cityOptions.isEmpty()) {

            citySpinner.setVisibility(View.GONE);
            if (null == cityOptions) {
                cityOptions = new ArrayList<String>();
            }
        }
        else
        {
            citySpinner.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, cityOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
        String defaultValue = getActivity().getResources().getString(R.string.default_city);
        setSpinnerByValue(citySpinner, defaultValue);
    }

    private void displayDefaultData() {

        // Does nothing until both a player and an attached activity exist; it is called again when
        // the other one becomes available.
        if (null == player || null == getActivity()) {
            return;
        }

        String firstName = player.getFirstName();
        String lastName = player.getLastName();
        if (null != lastName) {

            lastNameField.setText(lastName.toUpperCase());
        }
        if (null != firstName) {

            firstNameField.setText(firstName.toUpperCase());
        }
        // Brings the check icon up to date with the names just filled in.
        verifyName();

        String country = player.getCountry();
        // A null or empty value falls back to a default string resource, which is selected only if
        // the spinner's list contains it.
        if (null == country || country.equals("")) {
            country = getActivity().getResources().getString(R.string.default_country);
        }
        setSpinnerByValue(countrySpinner, country);

        String school = player.getSchool();
        if (null == school || school.equals("")) {
            school= getActivity().getResources().getString(R.string.default_school);
        }
        setSpinnerByValue(schoolSpinner, school);

        String handedness = player.getHandedness();
        if (null == handedness || handedness.equals("")) {
            handedness = getActivity().getResources().getString(R.string.default_handedness);
        }
        setSpinnerByValue(handednessSpinner, handedness);

        String team = player.getTeam();
        if (null == team || team.equals("")) {
            team = getActivity().getResources().getString(R.string.default_desired_team);
        }
        setSpinnerByValue(teamSpinner, team);

        String number = player.getJerseyNumber();
        if (null==number || number.equals("")){
            number=  getActivity().getResources().getString(R.string.default_jeresey_number);
        }
        // The jersey number is a text field, so the default is written as text rather than matched
        // against a list.
        jerseyNumber.setText(number);
    }

    class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only the finished text is checked; the other two callbacks are left empty.
            verifyName();
        }
    }

    /**
     * Returns true only when both fields are non-empty after filtering, and sets the check icon to
     * match. Example: first name "ANA" with an empty last name gives the gray icon and false.
     */
    private boolean verifyName() {


        boolean nameIsOK = false;
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();

        if (firstName.length() > 0 && lastName.length() > 0) {

            checkButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_checkmark));
            nameIsOK = true;
        } else {

            checkButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_checkmark_gray));
        }

        return nameIsOK;
    }

    /**
     * Names are stored as typed; every other value goes through getValue, so placeholders and
     * missing selections become "".
     */
    private void updatePlayerFromFields() {

        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String country = (String)countrySpinner.getSelectedItem();
        String state = (String)stateSpinner.getSelectedItem();
        String city = (String)citySpinner.getSelectedItem();
        String school = (String)schoolSpinner.getSelectedItem();
        String handedness = (String)handednessSpinner.getSelectedItem();
        String team = (String)teamSpinner.getSelectedItem();
        String jersey = jerseyNumber.getText().toString();

        player.setFirstName(firstName);
        player.setLastName(lastName);
        player.setCountry(getValue(country));
        player.setState(getValue(state));
        player.setCity(getValue(city));
        player.setJerseyNumber(getValue(jersey));
        player.setSchool(getValue(school));
        player.setTeam(getValue(team));
        player.setHandedness(getValue(handedness));
    }

    private String getValue(String str) {

        // Example: a spinner showing the default_value placeholder text stores "" rather than that
        // text; a null selection from an empty, hidden spinner also stores "".
        if (null == str || str.equals(getResources().getString(R.string.default_value))) {
            return "";
        }

        return str;
    }

    /**
     * Matches by equals against the adapter's items. It does nothing for a null spinner, a null or
     * empty value, a missing adapter, or a value not in the list (getPosition gives -1), leaving
     * the current selection as it is.
     */
    private void setSpinnerByValue(Spinner spinner, String value) {

        if (null == spinner) {
            return;
        }

        if (null == value || value.equals("")) {
            return;
        }

        ArrayAdapter adapter = (ArrayAdapter)spinner.getAdapter();
        if (null != adapter) {
            int index = adapter.getPosition(value);
            if (index >= 0) {
                spinner.setSelection(index);
            }
        }
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText, groups included, gets a
     * touch listener that hides the keyboard, replacing any touch listener it already had.
     */
    public void addCloseKeyboardListeners(View view) {

        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and spinners still
                    // respond to it.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                addCloseKeyboardListeners(innerView);
            }
        }
    }

    private void hideSoftKeyboard(Activity activity) {

        if(activity == null) {
            return;
        }

        // The keyboard is hidden with the focused view's window token and the focus is then
        // cleared; with nothing focused, nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if(focusedView != null) {

            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            focusedView.clearFocus();
        }
    }

    /**
     * Implemented by the host activity; it receives the stored player after a valid check press.
     */
    public interface PlayerInfoUpdateListener {

        void onPlayerInfoUpdated(Player player);
    }
}
