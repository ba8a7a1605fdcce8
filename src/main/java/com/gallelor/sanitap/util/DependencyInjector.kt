package com.gallelor.sanitap.util

var objects: MutableSet<Any> = mutableSetOf()

// Returns the registered instance of T, creating and registering a new one if none exists.
private inline fun <reified T : Any> injectSingleton(): T =
    objects.firstOrNull { it is T } as T? ?: T::class.java.getConstructor()
        .newInstance().also { objects.add(it) }

fun <T : Any> T.setAsDefaultTypeImplementation() {
    // Matches exact runtime class only, so an earlier subclass instance stays and can still
    // satisfy `is T` lookups.
    objects = objects.filter { it.javaClass != this.javaClass }.toMutableSet()
    objects.add(this)
}
