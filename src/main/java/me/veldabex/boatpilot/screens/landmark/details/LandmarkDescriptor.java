/*
 * Immutable pair of a landmark and whether it is a favourite.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.Value;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

@Value
final class LandmarkDescriptor {
  Landmark landmark;
  boolean isFavourite;
}
