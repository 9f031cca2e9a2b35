package com.rentafen.android.log.entity;

/**
 * Marks the class that holds one log's own content.
 */
public interface Contentable {
}
