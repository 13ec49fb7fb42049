package me.veldabex.boatpilot.core.helpers;

/**
 * Exception only to be used when the code has something that should never happen, even, thinks work, as string.length<0, ranges, etc...
 * */
public class Impossibru extends AssertionError {
}
