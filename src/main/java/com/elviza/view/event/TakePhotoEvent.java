package com.elviza.view.event;

/**
 * Posted when the user asks to take a photo for the current cache.
 */
public class TakePhotoEvent {
}
