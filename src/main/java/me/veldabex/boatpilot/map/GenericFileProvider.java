/*
 * Empty subclass of FileProvider that adds nothing and inherits all behavior.
 */
package me.veldabex.boatpilot.map;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
