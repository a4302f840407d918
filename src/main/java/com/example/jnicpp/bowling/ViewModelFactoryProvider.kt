package com.example.jnicpp.bowling

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Default view-model factory provider used when custom factory is not supplied.
 */
class ViewModelFactoryProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    /**
     * Read on every call, so the factory comes from the activity at that moment.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
