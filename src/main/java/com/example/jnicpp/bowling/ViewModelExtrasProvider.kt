/*
 * Supplies view-model creation extras. It falls back to the activity's defaults when no producer
 * is given or the producer returns null.
 */
package com.example.jnicpp.bowling

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * CreationExtras provider with fallback to activity defaults.
 */
class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    /**
     * The producer runs again on each call, so its result is not cached.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
