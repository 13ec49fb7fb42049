/*
 * Builds the ordered list of rows the landmark editor shows for a LandmarkDescriptor. Labels and
 * hints are read from resources once, in the constructor. createItems then adds sections according
 * to the definition level the landmark type reaches: the main block at SHORT, photo and
 * description at MEDIUM, services and contacts at FULL, and a footer in every case. Each row has a
 * fixed id, so it gets the same id on every rebuild; the editor view holders compare these ids to
 * decide whether to reset their fields. The returned list is read-only.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

import org.oscim.core.GeoPoint;

final class DefaultItemFactory implements ItemFactory {

    private final String mMainBlockHeaderText;
    private final String mServicesHeaderText;
    private final String mContactsHeaderText;
    private final String mAddPhotoHeaderText;
    private final String mAddressHint;
    private final String mPhoneHint;
    private final String mEmailHint;
    private final String mWebsiteHint;
    private final String mRadioHint;
    private final String mDescriptionHeaderText;

    private static final EnumSet<LandmarkType> COMMERCE_LANDMARK_TYPES = EnumSet.of(LandmarkType.HRBFAC,
                                                                                          LandmarkType.HRBFAC_COMMERCE,
                                                                                          LandmarkType.MOORNB);

    DefaultItemFactory(@NonNull Resources resources) {
        mMainBlockHeaderText = resources.getString(R.string.landmark_editor_main_block_header);
        mServicesHeaderText = resources.getString(R.string.landmark_details_services_header);
        mContactsHeaderText = resources.getString(R.string.landmark_editor_contacts_header);
        mAddPhotoHeaderText = resources.getString(R.string.landmark_editor_add_photo_header);
        mAddressHint = resources.getString(R.string.landmark_editor_address_hint);
        mPhoneHint = resources.getString(R.string.landmark_editor_phone_hint);
        mEmailHint = resources.getString(R.string.landmark_editor_email_hint);
        mWebsiteHint = resources.getString(R.string.landmark_editor_website_hint);
        mRadioHint = resources.getString(R.string.landmark_editor_radio_hint);
        mDescriptionHeaderText = resources.getString(R.string.landmark_editor_description_title);
    }

    @Override
    public List<Item> createItems(@NonNull LandmarkDescriptor landmarkDescriptor,
                                  @NonNull String photoId, boolean photoUploading, EnumSet<MarineServices> services,
                                  GeoPoint location, boolean isFavorite, boolean isSaveButtonEnabled) {
        // List order follows the add calls below, not the ids. A type that passes SHORT and MEDIUM
        // but not FULL yields ids 0, 1, 7, the gallery item, then 4, 5 and 6.
        final List<Item> result = new ArrayList<>();
        final LandmarkType landmarkType = landmarkDescriptor.getLandmarkType();
        // location must be non-null whenever this level is reached, because addMainBlock formats
        // its coordinates.
        if (landmarkType.isSufficientLevel(LandmarkType.DefinitionLevel.SHORT)) {
            addMainBlock(landmarkDescriptor, location, isFavorite, result);
        }
        if (landmarkType.isSufficientLevel(LandmarkType.DefinitionLevel.MEDIUM)) {
            // while uploading, the gallery shows the loading placeholder id
            final String id = photoUploading ? "647A1791-9EF3-4DE2-84C7-F7B15C79C84C" : photoId;
            addPhoto(result, id);
        }
        if (landmarkType.isSufficientLevel(LandmarkType.DefinitionLevel.FULL)) {
            addServices(services, result);
            addContacts(landmarkDescriptor, result);
        }
        // MEDIUM is checked a second time so the description lands after services and contacts
        // while still sharing the photo's level.
        if (landmarkType.isSufficientLevel(LandmarkType.DefinitionLevel.MEDIUM)) {
            addDescription(landmarkDescriptor, result);
        }
        addFooter(result, isSaveButtonEnabled);
        return Collections.unmodifiableList(result);
    }

    private void addPhoto(List<Item> result, @NonNull String id) {
        result.add(new HeaderItem(7, mAddPhotoHeaderText));
        result.add(new InplaceGalleryItem(id));
    }

    private void addMainBlock(@NonNull LandmarkDescriptor landmarkDescriptor, @NonNull GeoPoint location,
                              final boolean favorite, List<Item> result) {
        result.add(new HeaderItem(0, mMainBlockHeaderText));
        final String text = landmarkDescriptor.getTitle();
        // The formatted latitude and longitude in degrees become the main block's description
        // text, next to the descriptor's title.
        final String description = CoordsFormatter.asDegrees(location.getLatitude(), location.getLongitude());
        result.add(new MainBlockItem(1, text, description, favorite));
    }

    private void addServices(EnumSet<MarineServices> services, List<Item> result) {
        result.add(new HeaderItem(2, mServicesHeaderText));
        result.add(new ServicesItem(3, services));
    }

    /**
     * Contact ids start at 1000, apart from the other rows' ids 0 to 7. Each of the five rows
     * pairs a descriptor field with its icon and hint, in the order address, phone, email,
     * website, radio.
     */
    private void addContacts(@NonNull LandmarkDescriptor landmarkDescriptor, List<Item> result) {
        result.add(new HeaderItem(1000, mContactsHeaderText));
        final String address = landmarkDescriptor.getAddress();
        result.add(new ContactItem(1001, R.drawable.ic_address, address, mAddressHint));
        result.add(new ContactItem(1002, R.drawable.ic_phone, landmarkDescriptor.getPhones(), mPhoneHint));
        result.add(new ContactItem(1003, R.drawable.ic_email, landmarkDescriptor.getEmail(), mEmailHint));
        final String website = landmarkDescriptor.getWebsite();
        result.add(new ContactItem(1004, R.drawable.ic_website, website, mWebsiteHint));
        final String radio = landmarkDescriptor.getRadio();
        result.add(new ContactItem(1005, R.drawable.ic_radio, radio, mRadioHint));
    }

    private void addDescription(LandmarkDescriptor landmarkDescriptor, List<Item> result) {
        result.add(new HeaderItem(4, mDescriptionHeaderText));
        result.add(new DescriptionItem(5, landmarkDescriptor.getDescription()));
    }

    /**
     * The footer is added unconditionally, so a type that reaches no level still gets a one-row
     * list holding only the save-button flag.
     */
    private void addFooter(List<Item> result, boolean isSaveButtonEnabled) {
        result.add(new FooterItem(6, isSaveButtonEnabled));
    }

    private static boolean isCommerce(@NonNull LandmarkType landmarkType) {
        return COMMERCE_LANDMARK_TYPES.contains(landmarkType) ||
                       landmarkType.getGroup().equals(LandmarkType.Group.COMMERCE);
    }
}
