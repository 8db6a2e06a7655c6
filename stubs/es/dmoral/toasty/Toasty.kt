// Stand-in for Toasty (not served here): shows plain android.widget.Toast messages; icons and tints are ignored.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun custom(
        context: Context, message: Int, icon: Int, tintColor: Int, duration: Int, withIcon: Boolean, shouldTint: Boolean
    ): Toast = Toast.makeText(context, message, duration)

    fun success(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    fun error(context: Context, message: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)
}
