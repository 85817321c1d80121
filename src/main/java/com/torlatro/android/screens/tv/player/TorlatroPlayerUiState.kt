/*
 * Holds, as one immutable value, everything a TV player screen shows and controls: the content
 * being played with its playlist, related and similar cards, playback state with position and
 * duration, handles to the ExoPlayer, its track selector, context and surface, the quality choice
 * with its focus requesters, and text and loading flags for comments and new playlists. Being a
 * data class, it gets copy() for building a changed state while leaving the old one untouched.
 */
package com.torlatro.android.screens.tv.player

import android.content.Context
import android.view.Surface
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.torlatro.android.network.models.Artist
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.network.models.Content
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.network.models.GetPlaylistContents200Response
import com.torlatro.android.network.models.UserPlaylistCardResponse

/**
 * Every field has a default, so a bare constructor call gives an idle, full-screen state with
 * quality "AUTO", position and duration at 0f, no content and empty lists. The generated equals
 * compares all fields, including the player, context and surface handles.
 */
data class TorlatroPlayerUiState(
    val content : Content? = null,
    val contentAndRelated : GetPlaylistContents200Response? = null,
    val playlistContents : List<Content> = emptyList(),
    val playListContentsCard : List<ContentCard> = emptyList(),
    val similarContentCard : List<ContentCard> = emptyList(),
    val playerState : PlayerState = PlayerState.IDLE,
    val currentVideoDuration : Float = 0f,
    val currentVideoPosition : Float = 0f,
    val exoPlayer : ExoPlayer? = null,
    val context : Context? = null,
    val playerInitialized : Boolean = false,
    val surface : Surface? = null,
    val artist : Artist? = null,
    val comments : List<CommentItemResponse> = listOf(),
    val playerUiState: PlayerUiState = PlayerUiState.FULL_SCREEN,
    val seenContent : List<Content> = listOf(),
    val currentQuality : String = "AUTO",
    val qualityList : List<String> = listOf(),
    val qualityFocusRequestList : List<FocusRequester> = listOf(),
    val currentQualityFocusIndex : Int = 0,
    val defaultTrackSelector: DefaultTrackSelector? = null,
    val isLiked : Boolean = false,
    val isMuted : Boolean = false ,
    val channelId: String = "",
    val contentId : String= "",
    val dismissController : Boolean = false,
    val itemPlayingIndex : Int = 0,
    val nextPlaylistId : String? = null,
    val firstNextContent : String? = null,
    val showSimilarContent: Boolean = false,
    val isDestroyed : Boolean = false,
    val userComment : String = "",
    val isSendingCommentLoading : Boolean = false,
    val newPlaylistName : String = "",
    val isNewPlaylistLoading :Boolean = false,
    val userPlaylistContents : List<UserPlaylistCardResponse> = listOf(),
    val simpleVideoItemContent :List<ContentCard> = listOf()
)
