/*
 * Tracks edits to a received user profile and saves them. profileReceived must come first: it
 * creates the ProfileChanges baseline, and until then field submissions are ignored and
 * isProfileChanged is false. Each accepted edit publishes the current changed flag through
 * profileChanged. saveProfile writes the edited profile, requests a service update, then
 * re-baselines on the saved profile.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.text.DecimalFormat;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;

/**
 * Класс управляет изменениями полей и сохранением профиля пользователя.
 * <p>
 * Изменения полей присылаются модели, о наличии изменений сообщает {@link #profileChanged}.
 * При сохранении профиль с учетом изменений записывается через {@link UserDataTools}
 * и отправляется запрос на обновление профиля.
 */
public class ProfileViewModel extends ViewModel {

    final  UserDataTools userDataTools;
    public final MutableLiveData<Boolean> profileChanged = new MutableLiveData<>();
    /**
     * Stays null until profileReceived, and every change check depends on it.
     */
    private ProfileChanges profileChanges = null;

    public ProfileViewModel() {
        this.userDataTools = new UserDataTools(Boatpilot.applicationComponent().configuration());
    }

    public void profileReceived(UserProfile userProfile) {
        profileChanges = new ProfileChanges(userProfile);
        // postValue can be called off the main thread; observers receive false later, on the main
        // thread.
        profileChanged.postValue(false);
    }

    /**
     * Must only follow profileReceived, because profileChanges is used here without a null check.
     */
    public UserProfile getProfileForSave() {
        return profileChanges.obtainProfileForSave();
    }

    public void submitProfileField(String fieldName, String fieldValue) {
        Log.d("app", "submitProfileField(" + fieldName + ", " + fieldValue + ")");
        if(profileChanges != null){
            profileChanges.submitProfileField(fieldName, fieldValue);
            // Publishes the current flag, so undoing an edit can report false again.
            profileChanged.postValue(profileChanges.isProfileChanged());
        }
    }

    public boolean isProfileChanged(){
        return profileChanges != null && profileChanges.isProfileChanged();
    }

    /**
     * Does nothing when there is no baseline or no change.
     */
    public void saveProfile() {
        if (isProfileChanged()) {
            UserProfile userProfile = profileChanges.obtainProfileForSave();
            userDataTools.saveProfile(userProfile);
            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.UPDATE_PROFILE);
            // Re-baselining on the saved profile resets profileChanged to false.
            profileReceived(userProfile);
        }
    }

    private static final String REWARD_DESCRIPTION_VALUE_PARAM = "{$1}";

    private static final DecimalFormat REWARD_VALUE_FORMATTER = new DecimalFormat("0.##");
}
