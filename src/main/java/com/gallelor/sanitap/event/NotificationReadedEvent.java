/*
 * An empty event type that carries no data; its class alone is the signal.
 */
package com.gallelor.sanitap.event;

public class NotificationReadedEvent { }
