package com.example.jnicpp.bowling

/**
 * How a message is handled when another one is already showing.
 *
 * [INTERRUPT] replaces whatever is currently showing.
 * [QUEUE]     is shown after the current message.
 * [DISCARD_IF_BUSY] is dropped unless nothing else is showing.
 */
enum class QueuePolicy { INTERRUPT, QUEUE, DISCARD_IF_BUSY }
