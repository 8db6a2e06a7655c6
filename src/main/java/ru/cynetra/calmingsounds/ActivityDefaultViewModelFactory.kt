/*
 * Lazily supplies the activity's default ViewModel factory. The first call builds a
 * SavedStateViewModelFactory from the application, the activity and its intent extras, and stores
 * it on the activity so later calls return the same instance.
 */
package ru.cynetra.calmingsounds

import androidx.activity.ComponentActivity
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

class ActivityDefaultViewModelFactory(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Throws IllegalStateException when called before the activity has an Application.
        check(activity.application != null) { "Your activity is not yet attached to the " + "Application instance. You can't request ViewModel before onCreate call." }
        if (activity.mDefaultFactory == null) {
            activity.mDefaultFactory = SavedStateViewModelFactory(
                activity.application, activity,
                activity.intent?.extras
            )
        }
        return activity.mDefaultFactory!!
    }
}
