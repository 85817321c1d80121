/*
 * A bound service holds an ExoPlayer that clients hand in, records which content and channel ids
 * are playing, and can promote itself to a foreground service with a low-priority notification.
 * Clients bind and obtain the instance through LocalBinder, then set exoPlayer and call
 * updateContent and startForegroundService directly. The notification channel is created in
 * onCreate, before any foreground call needs it, and the player is released when the service is
 * destroyed.
 */
package com.torlatro.android.screens.tv.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.media3.exoplayer.ExoPlayer
import com.torlatro.android.MainActivity
import com.torlatro.android.R

class MediaPlaybackService : Service() {

    /**
     * This flag guards startForegroundService so that startForeground runs only once; nothing
     * shown resets it.
     */
    private var isForeground = false

    companion object {
        const val ACTION_PAUSE = "pause_action"
        const val ACTION_STOP = "stop_action"
        const val NOTIFICATION_ID = 101
        const val CHANNEL_ID = "media_playback_channel"
    }

    private val binder = LocalBinder()
    var exoPlayer: ExoPlayer? = null

    private var contentId = ""
    private var channelId = ""

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    fun getPairedCurrentlyPlayingContent(): Pair<String, String>? {
        // The ids are returned only while a player is attached and reports isPlaying; a paused or
        // absent player yields null.
        if (exoPlayer != null && (exoPlayer == null || exoPlayer?.isPlaying == true)) {
            val pair = contentId to channelId
            Log.d("DEBUG_TEST", "[${MediaPlaybackService::class.simpleName}::${::getPairedCurrentlyPlayingContent.name}] pair= $pair")
            return pair
        } else {
            return null
        }
    }

    fun updateContent(contentId: String, channelId: String) {
        Log.d("DEBUG_TEST", "[${MediaPlaybackService::class.simpleName}::${::updateContent.name}] contentId= $contentId, channelId= $channelId")
        this.contentId = contentId
        this.channelId = channelId
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY
    }

    fun startForegroundService() {
        if (!isForeground) {
            startForeground(NOTIFICATION_ID, createNotification())
            isForeground = true
        }
    }

    /**
     * This registers CHANNEL_ID with low importance; createNotification builds on this same id, so
     * the channel must exist before the first foreground call.
     */
    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Torlatro",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Player"
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(serviceChannel)
    }

    private fun createNotification(): Notification {
        // An immutable PendingIntent with request code 0 opens MainActivity when the notification
        // is tapped.
        val intent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_play)
            .setContentIntent(intent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentTitle("درحال پخش")
            .setContentText("")
            .setStyle(
                NotificationCompat.InboxStyle()
            )
            .build()
    }

    /**
     * The binder gives bound clients the outer service instance, so their calls are plain method
     * calls within the same process.
     */
    inner class LocalBinder : Binder() {
        fun getService(): MediaPlaybackService = this@MediaPlaybackService
    }

    override fun onDestroy() {
        // This frees the attached player's resources before the service is torn down.
        exoPlayer?.release()
        super.onDestroy()
    }
}
