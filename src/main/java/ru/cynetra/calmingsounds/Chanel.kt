/*
 * Lists notification channels; each constant's name serves as its channel id.
 */
package ru.cynetra.calmingsounds

enum class Chanel  { PLAYER_NOTIFICATION }
