package com.lanvevex.common;

/**
 * Marker for the SDK's public API: classes that games and reflection reach by name.
 */
public interface IPublic {
}
