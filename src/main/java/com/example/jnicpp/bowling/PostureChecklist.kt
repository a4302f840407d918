/*
 * Groups one ChecklistItem each for arm, knee and back.
 */
package com.example.jnicpp.bowling

data class PostureChecklist(
    val arm: ChecklistItem,
    val knee: ChecklistItem,
    val back: ChecklistItem
)
