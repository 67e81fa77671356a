package com.elviza.view.event;

/**
 * Posted when the user asks to edit the details of the current cache.
 */
public class EditCacheEvent {
}
