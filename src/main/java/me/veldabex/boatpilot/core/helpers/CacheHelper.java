/*
 * Empty singleton with a package-private injectable constructor; it holds no state and no logic.
 */
package me.veldabex.boatpilot.core.helpers;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CacheHelper {

    @Inject
    CacheHelper() {
    }
}
