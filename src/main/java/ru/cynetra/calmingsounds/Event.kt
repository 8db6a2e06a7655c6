package ru.cynetra.calmingsounds

/**
 * getContentIfNotHandled hands the content out once and marks it handled; later calls get null.
 */
open class Event<T>(
    val content: T,
    var hasBeenHandled: Boolean = false
) {
    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}
