/*
 * Three player visibility states: hidden, collapsed and expanded.
 */
package ru.cynetra.calmingsounds

enum class PlayerVisibility {
    HIDDEN,
    COLLAPSED,
    EXPANDED
}
