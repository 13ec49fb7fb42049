/*
 * Contract for a view that lists landmarks and reports item clicks through an Action1 callback.
 */
package me.veldabex.boatpilot.map.search;

import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

import rx.functions.Action1;

public interface SearchResultView {
    void onItemClick(Action1<Landmark> manProvider);
    void setData(final List<Landmark> landmarks);
}
