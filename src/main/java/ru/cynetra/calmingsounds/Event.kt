package ru.cynetra.calmingsounds

/**
 * hasBeenHandled has no guard; readers must set it themselves to avoid handling content twice.
 */
open class Event<T>(
    val content: T,
    var hasBeenHandled: Boolean = false
)
