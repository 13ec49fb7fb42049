/*
 * Lombok data holder for one TrackSaveEntity, where @NonNull makes the generated constructor and
 * setter throw NullPointerException on null.
 */
package me.veldabex.boatpilot.map.events;

import lombok.Data;
import lombok.NonNull;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;

@Data
public class TrackCreatedEvent {
    private @NonNull
    TrackSaveEntity save;
}
