/*
 * Maps a type string to its enum constant; a string with no match makes from throw
 * NoSuchElementException.
 */
package com.welviro.escalas

enum class FitnessOptionsType(val type: String) {
    FULL("full"), DIABETES("diabetes"), ACTIVITIES("activities");

    companion object {
        fun from(type: String): FitnessOptionsType = values().first { it.type == type }
    }
}
