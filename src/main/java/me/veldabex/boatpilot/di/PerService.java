/*
 * Runtime-retained injection scope; each component bearing it holds one instance per scoped
 * binding.
 */
package me.veldabex.boatpilot.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerService {
}
