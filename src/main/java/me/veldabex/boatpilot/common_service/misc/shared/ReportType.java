/*
 * Names two report kinds, POLY and LANDMARK; the constants carry no fields.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

public enum ReportType {
    POLY,
    LANDMARK
}
