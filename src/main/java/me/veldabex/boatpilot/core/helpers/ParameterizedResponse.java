/*
 * A callback that receives one result of type T when work completes.
 */
package me.veldabex.boatpilot.core.helpers;

public interface ParameterizedResponse<T> {

    void onComplete(T param);
}
