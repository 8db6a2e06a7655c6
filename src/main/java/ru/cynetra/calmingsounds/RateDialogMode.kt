/*
 * Three rate-dialog modes: none, regular, and with a checkbox.
 */
package ru.cynetra.calmingsounds

enum class RateDialogMode {
    NO_DIALOG,
    REGULAR_MODE,
    CHECKBOX_MODE
}
