/*
 * Returns the activity's own ViewModelStore each time this function object is invoked.
 */
package ru.cynetra.calmingsounds

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
