/*
 * Declares the fixed row ids for the landmark editor list. It also declares the single method that
 * builds the rows from a landmark's data, services and position, plus the photo, delete and save
 * flags.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import androidx.annotation.NonNull;

import java.util.EnumSet;
import java.util.List;

import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;

import org.oscim.core.GeoPoint;

interface ItemFactory {

    long ID_MAIN_BLOCK_HEADER = 0;
    long ID_MAIN_BLOCK = 1;
    long ID_SERVICES_HEADER = 2;
    long ID_SERVICES = 3;
    long ID_DESCRIPTION_HEADER = 4;
    long ID_DESCRIPTION = 5;
    long ID_FOOTER = 6;
    long ID_PHOTO_HEADER = 7;
    long ID_PHOTO = 8;
    long ID_CONTACTS_HEADER = 1000;
    /**
     * Contact rows are numbered from this offset: address 1001, phone 1002, email 1003, website
     * 1004 and radio 1005, with the contacts header at 1000 itself.
     */
    long CONTACTS_ID_OFFSET = 1000;
    long ID_ADDRESS = CONTACTS_ID_OFFSET + 1;
    long ID_PHONE = CONTACTS_ID_OFFSET + 2;
    long ID_EMAIL = CONTACTS_ID_OFFSET + 3;
    long ID_WEBSITE = CONTACTS_ID_OFFSET + 4;
    long ID_RADIO = CONTACTS_ID_OFFSET + 5;

    List<Item> createItems(@NonNull LandmarkDescriptor landmarkData,
                           @NonNull String landmarkId,
                           boolean canBeDeleted,
                           @NonNull  EnumSet<MarineServices> marineServices,
                           @NonNull  GeoPoint position, boolean hasPhotos, boolean canBeSaved);

}
