package com.oblenix.door_push.entity;

/**
 * A task that a notification of this app raised; the listener needs nothing more from it.
 */
public class AppTask {
}
