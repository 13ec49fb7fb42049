/*
 * Tracks edits to a user profile as pairs of loaded and submitted string values, keyed by field
 * name, so the screen can tell whether anything differs and can build a profile to save. The
 * constructor seeds one pair per field from the given profile, and submitProfileField then
 * overwrites the submitted side. isProfileChanged and obtainProfileForSave read these pairs, and
 * resetChanges turns the submitted values into the new baseline.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.util.Log;

import java.util.HashMap;
import java.util.Objects;

import me.veldabex.boatpilot.core.domain.entity.Gender;
import me.veldabex.boatpilot.userdata.UserProfile;

public class ProfileChanges {

    /**
     * Keyed by the F_ constants, though submitProfileField may add keys outside F_ALL that no
     * other method reads.
     */
    private HashMap<String, OldNew> hmProfileChanges = new HashMap<>();

    /**
     * Only supplies the id, balance, account type and filled-by count to the saved profile; when
     * it is null, the map starts empty.
     */
    private UserProfile profile = null;

    public ProfileChanges(UserProfile profile){
        hmProfileChanges.clear();
        if (profile != null) {
            this.profile = profile;

            // загрузка полей в хранилище
            hmProfileChanges.put(F_USERNAME, new OldNew(profile.getUsername()));
            hmProfileChanges.put(F_EMAIL, new OldNew(profile.getEmail()));
            hmProfileChanges.put(F_COUNTRY, new OldNew(profile.getCountry()));
            hmProfileChanges.put(F_PHONE, new OldNew(profile.getPhone()));
            hmProfileChanges.put(F_BIRTHDATE, new OldNew(profile.getBirthDate()));
            hmProfileChanges.put(F_GENDER, new OldNew(profile.getGenderName()));
        }
    }

    public static final String F_USERNAME = "username";
    public static final String F_COUNTRY = "country";
    public static final String F_PHONE = "phone";
    public static final String F_BIRTHDATE = "birthDate";
    public static final String F_GENDER = "gender";
    public static final String F_EMAIL = "email";
    private static final String[] F_ALL = new String[] {
            F_USERNAME, F_EMAIL, F_COUNTRY, F_PHONE, F_BIRTHDATE, F_GENDER
    };

    /**
     * An unknown key gets a pair whose old value is null, so a non-null submission for a name in
     * F_ALL counts as a change.
     */
    public void submitProfileField(String fieldName, String fieldValue){
        OldNew on = hmProfileChanges.get(fieldName);
        if (on == null){
            on = new OldNew(null);
            hmProfileChanges.put(fieldName, on);
        }
        on.newValue = fieldValue;
    }

    private String optValue(String key){
        String result = null;
        OldNew value = hmProfileChanges.get(key);
        if (value != null) {
            // A null submission falls back to the loaded value, so submitting null does not blank
            // a field in the saved profile.
            result =  (value.newValue != null) ? value.newValue : value.oldValue;
        }
        return result;
    }

    public final boolean isProfileChanged() {
        for (String fieldName : F_ALL) {
            OldNew hh = this.hmProfileChanges.get(fieldName);
            if (hh != null && !Objects.equals(hh.oldValue, hh.newValue)){
                Log.d("app", fieldName + " changed [" + hh.oldValue + " -> " + hh.newValue + "]");
                return true;
            }
        }
        return false;
    }

    public final boolean isValueEqual(String key, String newValue) {
        if (key != null && newValue != null) {
            OldNew value = this.hmProfileChanges.get(key);
            return (value != null) && Objects.equals(value.oldValue, newValue);
        }
        return false;
    }

    public final UserProfile obtainProfileForSave() {
        Gender gender;
        try {
            // Gender.valueOf throws on a null or unknown name, and the catch maps that to null,
            // the same result as NOT_SPECIFIED.
            gender = Gender.valueOf( optValue(F_GENDER) );
            if (gender == Gender.NOT_SPECIFIED) {
                gender = null;
            }
        }
        catch(Exception e) {
            gender = null;
        }
        return new UserProfile(
            (profile == null) ? null : profile.getId(),
            (profile == null) ? null : profile.getBalance(),
            optValue(F_USERNAME),
            optValue(F_EMAIL),
            null,
            optValue(F_COUNTRY),
            optValue(F_PHONE),
            optValue(F_BIRTHDATE),
            (profile != null) ? profile.getAccountType() : null,
            gender,
            (profile == null) ? 0 : profile.getFilledBy()
        );
    }

    public final void resetChanges() {
        for (String fieldName : F_ALL) {
            OldNew hh = this.hmProfileChanges.get(fieldName);
            if (hh != null) {
                // After this, isProfileChanged returns false until the next differing submission.
                hh.oldValue = hh.newValue;
            }
        }
    }

    private class OldNew {
        public String oldValue = null;
        public String newValue = null;
        public OldNew(String oldValue) {
            this.oldValue = oldValue;
            // Because the new value starts equal to the old one, a freshly loaded field reads as
            // unchanged.
            this.newValue = oldValue;
        }
    }
}
