package com.example.jnicpp.bowling

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * ViewModelStore provider backed by the activity's own store.
 */
class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    /**
     * Read on each call; view models stored here live as long as the activity's store.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
