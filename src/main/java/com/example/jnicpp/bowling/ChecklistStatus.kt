package com.example.jnicpp.bowling

/**
 * Result of evaluating a single checklist item.
 *
 * - [PENDING]: the item has not been judged yet.
 * - [GOOD]: the item passed its check.
 * - [BAD]: the item failed; [ChecklistItem.message] carries the feedback.
 */
enum class ChecklistStatus { PENDING, GOOD, BAD }
