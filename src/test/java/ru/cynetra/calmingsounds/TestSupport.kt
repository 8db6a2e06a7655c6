package ru.cynetra.calmingsounds

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import ru.cynetra.calmingsounds.db.MixDatabase
import java.time.Duration

// The host's part: Robolectric starts the manifest's Application; these start its launcher
// activity and the services it asks for, and give the sound assets media info.

private var service: ServiceController<PlayerService>? = null
lateinit var controller: ActivityController<out Activity>

fun launch(): MainActivity {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
    val app = Application.instance
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    controller = Robolectric.buildActivity(activityClass, intent).setup()
    idle()
    return controller.get() as MainActivity
}

/** Runs the main looper for ms, lets the sound worker finish, and starts or stops requested services. */
fun idle(ms: Long = 500) {
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 3 + 1))
        shadowOf(Application.worker.looper).idle()
        val app = shadowOf(Application.instance)
        while (true) {
            val started = app.nextStartedService ?: break
            service = (service ?: Robolectric.buildService(PlayerService::class.java, started).create())
                .withIntent(started).startCommand(0, 0)
        }
        if (app.nextStoppedService != null) {
            service?.destroy()
            service = null
        }
    }
}

fun playerService(): PlayerService? = service?.get()

fun MainActivity.tab(id: Int) {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    idle()
}

/** The item view at position in the RecyclerView with id, after a layout pass. */
fun Activity.item(listId: Int, position: Int): View {
    val list = findViewById<RecyclerView>(listId)
    list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
    list.layout(list.left, list.top, list.right, list.bottom)
    list.scrollToPosition(position)
    idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.tap() {
    performClick()
    idle()
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.press(button: Int = AlertDialog.BUTTON_POSITIVE) {
    (this as AlertDialog).getButton(button).performClick()
    idle()
}

fun chooseInLatestPopup(itemId: Int) {
    val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    idle()
}

/** Installs the Play services app on the device, as a phone with Google services has it. */
fun installPlayServices() = shadowOf(Application.instance.packageManager)
    .installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

/** Rows of MixDb as "name|image|sounds", newest first. */
fun storedMixes(): List<String> =
    MixDatabase.instance.openHelper.readableDatabase.query("select * from MixDb order by id desc").use { c ->
        generateSequence { if (c.moveToNext()) "${c.getString(2)}|${c.getString(1)}|${c.getString(3)}" else null }.toList()
    }
