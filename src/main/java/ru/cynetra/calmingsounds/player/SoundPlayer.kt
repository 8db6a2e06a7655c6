/*
 * SoundPlayer is a singleton media-session callback that runs playback of a mix of sounds and
 * keeps audio focus, the media session, the foreground notification and the UI LiveData in step
 * with MixPlayer. Toggles from the catalogue list (soundsAdapter) and removals or volume changes
 * from the player list (soundsPlayerAdapter) go to mixPlayer, and each change is mirrored in the
 * other list. currentState is the shared switch that onPlay, onPause and onStop move between
 * playing, paused and stopped. The noisy-audio receiver and the one-second counter on handler are
 * started by onPlay and torn down by the other two. playMix resets progress for a new mix and then
 * hands over to onPlay.
 */
package ru.cynetra.calmingsounds.player

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import java.io.PrintWriter
import java.io.StringWriter
import org.apache.commons.lang3.time.DurationFormatUtils
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.Chanel
import ru.cynetra.calmingsounds.Event
import ru.cynetra.calmingsounds.MainActivity
import ru.cynetra.calmingsounds.PlayerService
import ru.cynetra.calmingsounds.PlayerVisibility
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.log
import ru.cynetra.calmingsounds.res

/**
 * Kotlin runs the property initializers and the init block in textual order, so anything init
 * uses, such as audioFocusChangeListener, must be declared above it.
 */
object SoundPlayer : MediaSessionCompat.Callback() {
    private val handler = Application.handler
    private val context = Application.instance
    val mediaSession: MediaSessionCompat
    private lateinit var audioManager: AudioManager
    /**
     * Built only on API 26 and later, and read only behind the same SDK check, so on older devices
     * it stays uninitialized.
     */
    private lateinit var audioFocusRequest: AudioFocusRequest
    /**
     * True while focus is held or being asked for, so that onPlay skips a second request while it
     * is set.
     */
    private var audioFocusRequested = false
    /**
     * Null until registerPlayerService supplies it; the foreground calls use ?. and do nothing
     * meanwhile.
     */
    private var service: PlayerService? = null
    private const val NOTIFICATION_ID = 42
    /**
     * Holds one of the PlaybackStateCompat STATE_PLAYING, STATE_PAUSED or STATE_STOPPED constants.
     */
    var currentState = STATE_STOPPED
    /**
     * Placeholder empty untitled mix until playMix replaces it.
     */
    var currentMix = Mix(R.drawable.mix_untitled, "", mutableListOf(),
            R.string.untitled)
    val mixAdapter = MixAdapter(0)
    var mixPlayer = MixPlayer()
    val soundsAdapter: SoundsAdapter = SoundsAdapter().also {
        // A click on a checked sound removes it from the mix, and a click on an unchecked one adds
        // it, up to a cap of 8.
        it.listener = SoundListener@{ soundInfo: SoundInfo ->
            log.d("${if (soundInfo.checked) "Remove" else "Add"} " +
                    "sound ${soundInfo.id}", true, "ui")
            if (soundInfo.checked) {
                soundInfo.checked = false
                soundsAdapter.notifySoundUpdated(soundInfo)
                // Read before removeSound runs: a mix of one sound means this removal empties it,
                // so playback stops once the lists are updated.
                val shouldStop = currentMix.sounds.size == 1
                mixPlayer.removeSound(soundInfo.id)
                // Finds the first player row with this id and breaks right after removing it, so
                // the shifted indices are never read.
                for (i in 0 until soundsPlayerAdapter.data.size) {
                    if (soundsPlayerAdapter.data[i].id == soundInfo.id) {
                        soundsPlayerAdapter.data.removeAt(i)
                        soundsPlayerAdapter.notifyItemRemoved(i)
                        soundsPlayerAdapter.listeners.forEach {
                            it.onSoundSizeChanged(soundsPlayerAdapter.data.size)
                        }
                        break
                    }
                }
                if (shouldStop) {
                    onStop()
                }
            } else {
                // With 8 rows already present, a message id is posted for the UI and the sound
                // stays unchecked.
                if (soundsPlayerAdapter.itemCount >= 8) {
                    simpleNotification.value = Event(R.string.too_many_sounds)
                    return@SoundListener
                }
                // The row added to the player gets its own volume of 75, and soundInfo keeps its
                // own value.
                val newSound = soundInfo.copy()
                newSound.volume = 75f
                // Resumes a paused mix so the sound joins it. If focus is refused, the state stays
                // paused and the else branch starts a new mix of only this sound.
                if (currentState == STATE_PAUSED) {
                    onPlay()
                }
                if (currentState == STATE_PLAYING) {
                    soundInfo.checked = true
                    soundsAdapter.notifySoundUpdated(soundInfo)

                    mixPlayer.addSound(newSound)
                    soundsPlayerAdapter.data.add(newSound)
                    soundsPlayerAdapter.notifyItemInserted(soundsPlayerAdapter.data.size - 1)
                    soundsPlayerAdapter.listeners.forEach {
                        it.onSoundSizeChanged(soundsPlayerAdapter.data.size)
                    }
                } else {
                    // When nothing is playing, a fresh untitled mix holding just this sound is
                    // started.
                    playMix(Mix(R.drawable.mix_untitled, "", mutableListOf(newSound),
                            R.string.untitled))
                }
            }
        }
    }
    /**
     * Callbacks from the player list.
     */
    val soundsPlayerAdapter = PlayerSoundsAdapter(object : SoundsAdapterListener {
        override fun onSoundRemoved(soundId: Int, position: Int) {
            val shouldStop = currentMix.sounds.size == 1
            mixPlayer.removeSound(soundId)
            // Throws if the id is missing from soundsMap.
            val soundInfo = SoundRepository.soundsMap[soundId]!!
            soundInfo.checked = false
            soundsAdapter.notifySoundUpdated(soundInfo)

            if (shouldStop) {
                onStop()
            }
        }

        override fun onSoundVolumeChanged(soundId: Int, volume: Float) {
            mixPlayer.setVolume(soundId, volume)
        }

        override fun onSoundSizeChanged(size: Int) {
            // The refresh is posted to the worker and then back onto handler, so it runs after the
            // adapter update has returned, not inside it.
            Application.worker.post {
                handler.post {
                    refreshNotificationAndForegroundStatus(currentState)
                }
            }
        }
    })

    /**
     * Starts hidden with an untitled mix. Throughout this object, fields are changed in place and
     * the value is assigned to itself so that observers are notified.
     */
    val playerUiState = MutableLiveData<PlayerUiState>().also {
        it.value = PlayerUiState(PlayerVisibility.HIDDEN, 0, -1,
                "", R.string.untitled, false, false)
    }

    /**
     * Carries string resource ids for one-off messages, such as the too-many-sounds warning.
     */
    val simpleNotification = MutableLiveData<Event<Int>>().also {
        it.value = Event(0, true)
    }

    /**
     * A single builder is reused; each state change sets its state and builds a new
     * PlaybackStateCompat.
     */
    private val stateBuilder = PlaybackStateCompat.Builder().setActions(
            PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE
    )

    /**
     * Every focus change other than a gain pauses, including transient losses and ducking. After a
     * permanent loss the next play asks for focus again.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> onPlay()
            AudioManager.AUDIOFOCUS_LOSS -> {
                audioFocusRequested = false
                onPause()
            }
            else -> onPause()
        }
    }

    /**
     * Uses AUDIOFOCUS_GAIN with pause-when-ducked, matching the listener, which pauses on every
     * focus change other than a gain.
     */
    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            audioFocusRequest = AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(attributes)
                    .build()
        }

        // The session routes media buttons and transport controls to this object's onPlay, onPause
        // and onStop. The session activity opens MainActivity.
        mediaSession = MediaSessionCompat(context, "PlayerService").apply {
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(this@SoundPlayer)
            val activityIntent = Intent(context, MainActivity::class.java)
            val pendingActivityIntent = PendingIntent.getActivity(context,
                    0, activityIntent, 0)
            setSessionActivity(pendingActivityIntent)
            val mediaButtonReceiver = Intent(Intent.ACTION_MEDIA_BUTTON, null,
                    context, MediaButtonReceiver::class.java)
            val pendingReceiverIntent = PendingIntent.getBroadcast(context,
                    0, mediaButtonReceiver, 0)
            setMediaButtonReceiver(pendingReceiverIntent)
        }
    }

    /**
     * Order matters: metadata must be set before the notification is built, and the state changes
     * only after focus is granted. The player list is then refilled before mixPlayer starts.
     */
    override fun onPlay() {
        log.i("${SoundPlayer::class.simpleName} >>> onPlay()", true, SoundPlayer::class.simpleName)

        // Until the service registers, startForeground is skipped. registerPlayerService repeats
        // the refresh, so the service enters the foreground once it arrives.
        context.startService(Intent(context, PlayerService::class.java))
        // getNotification reads the title and icon from the controller's metadata, so this has to
        // come before the refresh below.
        mediaSession.setMetadata(currentMix.getMetadata())

        // Focus is requested once per play session; the flag is cleared in onStop, on a permanent
        // loss and when the request is not granted. Then playback does not start and the state is
        // left unchanged.
        if (!audioFocusRequested) {
            audioFocusRequested = true

            val audioFocusResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                audioManager.requestAudioFocus(audioFocusRequest)
            else audioManager.requestAudioFocus(audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusRequested = false
                return
            }
        }

        mediaSession.isActive = true

        // Pauses when audio becomes noisy. The receiver is unregistered in onPause or onStop only
        // when leaving a state other than paused.
        context.registerReceiver(becomingNoisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING,
                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build())
        currentState = STATE_PLAYING
        refreshNotificationAndForegroundStatus(STATE_PLAYING)

        // Copies the mix's list, so edits to the adapter list do not alter currentMix.sounds
        // directly.
        soundsPlayerAdapter.data = ArrayList(currentMix.sounds)
        soundsPlayerAdapter.notifyDataSetChanged()
        soundsPlayerAdapter.listeners.forEach {
            it.onSoundSizeChanged(soundsPlayerAdapter.data.size)
        }
        mixPlayer.play(currentMix)
        // Moves only from hidden to collapsed, so an already expanded player keeps its layout.
        if (playerUiState.value!!.playerVisibility == PlayerVisibility.HIDDEN) {
            playerUiState.value!!.playerVisibility = PlayerVisibility.COLLAPSED
            playerUiState.value = playerUiState.value
        }
        // Removing before posting leaves at most one counter pending; the first tick comes one
        // second after play.
        handler.removeCallbacks(playingTimeCounter)
        handler.postDelayed(playingTimeCounter, 1000)
    }

    override fun onPause() {
        log.i("${SoundPlayer::class.simpleName} >>> onPause()", true, SoundPlayer::class.simpleName)

        handler.removeCallbacks(playingTimeCounter)
        // The receiver is registered only by onPlay, so it is unregistered only on the move away
        // from a non-paused state.
        if (currentState != STATE_PAUSED) {
            context.unregisterReceiver(becomingNoisyReceiver)
        }

        mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build())
        currentState = STATE_PAUSED
        refreshNotificationAndForegroundStatus(currentState)

        mixPlayer.pause()
    }

    /**
     * A stop while already stopped is logged with the caller's stack trace and an analytics event,
     * and then ignored.
     */
    override fun onStop() {
        if (currentState == STATE_STOPPED) {
            // The exception is built only to capture the current call stack and is never thrown.
            Exception().apply {
                log.e("Unexpected onStop() call", this, true)

                val stringWriter = StringWriter()
                val printWriter = PrintWriter(stringWriter)
                printStackTrace(printWriter)
                printWriter.flush()
                val stacktrace = stringWriter.toString()

                Bundle().run {
                    putString("type", "unexpected_on_stop")
                    putString("stacktrace", stacktrace)
                    Application.logEvent("unexpected_event", this)
                }
            }

            return
        }

        log.i("${SoundPlayer::class.simpleName} >>> onStop()", true, SoundPlayer::class.simpleName)

        handler.removeCallbacks(playingTimeCounter)
        if (currentState != STATE_PAUSED) {
            context.unregisterReceiver(becomingNoisyReceiver)
        }

        // Releases focus through the same API level that requested it, and clears the flag so the
        // next onPlay asks again.
        if (audioFocusRequested) {
            audioFocusRequested = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                audioManager.abandonAudioFocusRequest(audioFocusRequest)
            else audioManager.abandonAudioFocus(audioFocusChangeListener)
        }
        mediaSession.isActive = false
        mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build())
        currentState = STATE_STOPPED
        refreshNotificationAndForegroundStatus(currentState)
        // The service is stopped after stopForeground has removed its notification in the refresh
        // above.
        context.stopService(Intent(context, PlayerService::class.java))
        mixPlayer.stop()
        // Clears every catalogue check mark, hides the player and disables the timer with -1.
        SoundRepository.setItemsSelected(setOf())
        soundsAdapter.notifyDataSetChanged()
        playerUiState.value!!.timer = -1
        playerUiState.value!!.playerVisibility = PlayerVisibility.HIDDEN
        playerUiState.value = playerUiState.value
        mixAdapter.clearSelection(true)
        soundsPlayerAdapter.data.clear()
    }

    /**
     * Pauses when audio output becomes noisy, such as when headphones are unplugged.
     */
    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                log.d("BECOMING_NOISY broadcast received", true)
                onPause()
            }
        }
    }

    /**
     * Counts whole seconds of play in currentMix.progress. Example: after setTimer(600), the 600th
     * tick makes playingTime equal timer and calls onStop. With timer -1, equality never occurs,
     * because playingTime starts at 1.
     */
    private val playingTimeCounter = object : Runnable {
        override fun run() {
            currentMix.progress += 1
            playerUiState.value!!.playingTime = currentMix.progress
            playerUiState.value = playerUiState.value
            if (playerUiState.value!!.timer == playerUiState.value!!.playingTime) {
                log.i("Time's up. Stopping playback... ")
                onStop()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Stops the old mix only if one is active, resets the elapsed time, marks the new mix's sounds
     * in the catalogue, then starts it. Focus already held is kept, since audioFocusRequested is
     * not cleared here.
     */
    fun playMix(mix: Mix) {
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSED) {
            mixPlayer.stop()
        }
        playerUiState.value!!.playingTime = 0
        playerUiState.value = playerUiState.value
        mix.progress = 0
        currentMix = mix
        SoundRepository.setItemsSelected(mix.sounds.map { it.id }.toSet())
        soundsAdapter.notifyDataSetChanged()
        onPlay()
    }

    /**
     * Playing puts the service in the foreground with the notification. Paused reposts the same
     * notification id without touching foreground status. Stopped removes the foreground state and
     * its notification.
     */
    fun refreshNotificationAndForegroundStatus(state: Int) {
        when (state) {
            STATE_PLAYING -> {
                service?.startForeground(NOTIFICATION_ID, getNotification(state))
            }
            STATE_PAUSED -> {
                NotificationManagerCompat.from(context)
                        .notify(NOTIFICATION_ID, getNotification(state))
            }
            else -> {
                service?.stopForeground(true)
            }
        }
    }

    /**
     * Requires session metadata to be set, since it reads the description unguarded. It also
     * pushes the mix title and playing flag into playerUiState as a side effect.
     */
    fun getNotification(state: Int): Notification {
        val controller = mediaSession.controller
        val mediaMetadata = controller.metadata
        val description = mediaMetadata.description

        val isPlaying = state == STATE_PLAYING
        playerUiState.value?.apply {
            this.mixName = currentMix.title
            this.mixNameRes = currentMix.titleRes
            this.playing = isPlaying
        }
        playerUiState.value = playerUiState.value
        val soundsCount = currentMix.sounds.size
        val builder = NotificationCompat.Builder(context, Chanel.PLAYER_NOTIFICATION.name).apply {
            setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
            setContentTitle(description.title)
            val soundsString = res.getStringArray(R.array.soundsNumber)
            // Choose the plural form of the word for the sounds count
            val formIndex = if (res.getString(R.string.res_lang) == "en_US") {
                when (soundsCount) {
                    0 -> 0
                    1 -> 1
                    else -> 2
                }
            } else if (soundsCount == 0) {
                0
            } else {
                // Examples for the non-en_US forms: 1, 21 and 101 give index 1; 3 and 24 give 2;
                // 5, 12 and 111 give 3; 0 gives 0.
                val lastTwoDigits = soundsCount % 100
                if (lastTwoDigits in 11..19) {
                    3
                } else {
                    when (lastTwoDigits % 10) {
                        1 -> 1
                        2, 3, 4 -> 2
                        else -> 3
                    }
                }
            }
            // The count is written before the chosen form, and the form string is also formatted
            // with the count.
            setContentText("$soundsCount ${String.format(soundsString[formIndex], soundsCount)}")

            setSubText(null)
            setLargeIcon(description.iconBitmap)
            setContentIntent(controller.sessionActivity)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            // One button toggles through ACTION_PLAY_PAUSE; only its icon and label follow the
            // state.
            if (isPlaying) {
                addAction(NotificationCompat.Action(
                        R.drawable.ic_pause, context.getString(R.string.pause),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)
                ))
            } else {
                addAction(NotificationCompat.Action(
                        R.drawable.ic_play, context.getString(R.string.play),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)
                ))
            }

            addAction(NotificationCompat.Action(
                    R.drawable.ic_close,
                    context.getString(R.string.stop),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)
            ))

            // The compact view shows action 0, the play/pause button, and dismissing sends
            // ACTION_STOP.
            setStyle(MediaStyle()
                    .setShowActionsInCompactView(0)
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                            PlaybackStateCompat.ACTION_STOP))
                    .setMediaSession(mediaSession.sessionToken))
            setSmallIcon(R.drawable.ic_music_note)
            setShowWhen(false)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            // Repeated refreshes while playing update the notification without alerting again.
            setOnlyAlertOnce(true)
        }

        return builder.build()
    }

    fun registerPlayerService(service: PlayerService?) {
        // Passing the same instance again does nothing, compared by identity.
        if (service === SoundPlayer.service)
            return
        SoundPlayer.service = service
        if (service == null) {
            log.i("Service unregistered", true, PlayerService::class.simpleName)
        } else {
            log.i("Service registered", true, PlayerService::class.simpleName)
            refreshNotificationAndForegroundStatus(currentState)
        }
    }

    /**
     * Timer and playing time are in seconds; -1 disables the stop. Example: setTimer(300) logs
     * 05:00 and resets the elapsed time, so playback stops 300 ticks later.
     */
    fun setTimer(timer: Int) {
        if (timer == -1) {
            log.i("Timer has been disabled", true, "ui")
        } else {
            log.i("User set timer: (${DurationFormatUtils.formatDuration(timer * 1000L, "mm:ss")})", true, "ui")
        }
        playerUiState.value!!.timer = timer
        if (timer != -1) {
            playerUiState.value!!.playingTime = 0
            currentMix.progress = 0
        }
        playerUiState.value = playerUiState.value
    }
}
