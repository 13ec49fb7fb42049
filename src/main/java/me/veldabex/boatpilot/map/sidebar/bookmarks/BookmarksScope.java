/*
 * Scope for objects that live as long as one BookmarksComponent instance.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BookmarksScope {
}
