/*
 * Holds two nullable die values and a roll count starting at zero.
 */
package com.melmetor.cbnradio.view_model

data class DiceUiState(
    val firstDieValue: Int? = null,
    val secondDieValue: Int? = null,
    val numberOfRolls: Int = 0
)
