package com.chinalwb.are.model;

/**
 * Marker interface for the content items that spans render.
 */
public interface ContentItem {
}
