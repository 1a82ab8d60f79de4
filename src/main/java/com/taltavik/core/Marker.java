/*
 * Declares no members, so implementing it adds only a type.
 */
package com.taltavik.core;

public interface Marker {
}
