/*
 * Holds six search-filter flags for one editing session. The no-argument constructor loads them
 * from integer preferences, where 1 means on, while the other takes them directly. Toggles flip
 * them, and applyChanges writes all six back as 1 or 0. hasBeenModified is set by the explicit
 * constructor and by every toggle, and nothing here clears it. typesString turns the cache-type
 * flags into a short letter code.
 */
package com.elviza.view.util;

import com.elviza.view.model.Model;

public class SearchFilter {
    private boolean includeMyFinds, allGeocacheTypes, multi, traditional, puzzle, earth;
    /**
     * False only for a filter loaded from preferences and never toggled; flipping a flag twice
     * leaves it true although the values match again.
     */
    boolean hasBeenModified;

    public SearchFilter() {
        // Set the search filters based on the SharedPreferences
        Model m = Model.getModel();
        // Any stored value other than 1, including the 0 returned for an absent key, reads as
        // false.
        includeMyFinds = (Preferences.getPreferenceInt(m.get_context(), Preferences.Keys.INCLUDE_MY_FINDS) == 1);
        allGeocacheTypes = (Preferences.getPreferenceInt(m.get_context(), Preferences.Keys.INCLUDE_ALL_CACHETYPES) == 1);
        multi = (Preferences.getPreferenceInt(m.get_context(), Preferences.Keys.INCLUDE_MULTI_CACHES) == 1);
        traditional = (Preferences.getPreferenceInt(m.get_context(), Preferences.Keys.INCLUDE_TRADITIONAL_CACHES) == 1);
        puzzle = (Preferences.getPreferenceInt(m.get_context(), Preferences.Keys.INCLUDE_PUZZLE_CACHES) == 1);
        earth = (Preferences.getPreferenceInt(m.get_context(), Preferences.Keys.INCLUDE_EARTH_CACHES) == 1);

        this.hasBeenModified = false;
    }

    public SearchFilter(boolean switchShowFindsChecked, boolean switchShowTypesChecked,
                        boolean multiChecked, boolean traditionalChecked, boolean puzzleChecked,
                        boolean earthChecked) {
        this.includeMyFinds = switchShowFindsChecked;
        this.allGeocacheTypes = switchShowTypesChecked;
        this.multi = multiChecked;
        this.traditional = traditionalChecked;
        this.puzzle = puzzleChecked;
        this.earth = earthChecked;

        // Values built from outside count as changed from the start.
        this.hasBeenModified = true;
    }

    public boolean isModified() { return hasBeenModified; }

    public boolean includeMyFinds() { return includeMyFinds; }

    public boolean includeAllGeocacheTypes() { return allGeocacheTypes; }

    public boolean includeMultiCaches() { return multi; }

    public boolean includeTraditionalCaches() { return traditional; }

    public boolean includePuzzleCaches() { return puzzle; }

    public boolean includeEarthCaches() { return earth; }

    // "A" for all types, otherwise one letter per included type
    public String typesString() {
        String s;

        // When the all-types flag is set the single-type flags are ignored; otherwise letters
        // follow the fixed order M, T, P, E, so multi plus earth gives ME and none set gives an
        // empty string.
        if (allGeocacheTypes) {
            s = "A";
        } else {
            s = "";

            if(multi) s += "M";
            if(traditional) s += "T";
            if(puzzle) s += "P";
            if(earth) s += "E";
        }

        return s;
    }

    public void toggleIncludeMyFinds() { includeMyFinds = !includeMyFinds; hasBeenModified = true; }

    public void toggleAllGeocacheTypes() { allGeocacheTypes = !allGeocacheTypes; hasBeenModified = true; }

    public void toggleMulti() { multi = !multi; hasBeenModified = true; }

    public void toggleTraditional() { traditional = !traditional; hasBeenModified = true; }

    public void togglePuzzle() { puzzle = !puzzle; hasBeenModified = true; }

    public void toggleEarth() { earth = !earth; hasBeenModified = true; }

    public void applyChanges() {
        Model m = Model.getModel();

        // Each flag is written with its own apply() call; hasBeenModified is left as it was.
        Preferences.setPreference(m.get_context(), Preferences.Keys.INCLUDE_MY_FINDS, (includeMyFinds ? 1 : 0));
        Preferences.setPreference(m.get_context(), Preferences.Keys.INCLUDE_ALL_CACHETYPES, (allGeocacheTypes ? 1 : 0));
        Preferences.setPreference(m.get_context(), Preferences.Keys.INCLUDE_MULTI_CACHES, (multi ? 1 : 0));
        Preferences.setPreference(m.get_context(), Preferences.Keys.INCLUDE_TRADITIONAL_CACHES, (traditional ? 1 : 0));
        Preferences.setPreference(m.get_context(), Preferences.Keys.INCLUDE_PUZZLE_CACHES, (puzzle ? 1 : 0));
        Preferences.setPreference(m.get_context(), Preferences.Keys.INCLUDE_EARTH_CACHES, (earth ? 1 : 0));
    }
}
