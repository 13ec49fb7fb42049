/*
 * Contract for a receiver of a finished list of landmarks.
 */
package me.veldabex.boatpilot.map.search;

import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

public interface SearchResults {
    void setResult(final List<Landmark> landmarks);
}
