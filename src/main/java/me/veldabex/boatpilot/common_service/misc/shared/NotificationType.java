/*
 * Three notification kinds, each tied to a drawable resource id exposed as resId.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import me.veldabex.boatpilot.R;

public enum NotificationType {
    NEGATIVE    (R.drawable.ic_notification_negative),
    POSITIVE    (R.drawable.ic_notification_positive),
    NEUTRAL     (R.drawable.ic_notification_neutral),
    ;

    public final int resId;

    NotificationType(final int resId) {
        this.resId = resId;
    }
}
