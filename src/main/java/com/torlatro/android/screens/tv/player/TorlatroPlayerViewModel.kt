/*
 * Drives the video player: it loads content, comments, like status, artist and queue from the
 * repositories, builds and steers one ExoPlayer, and keeps everything in one immutable
 * TorlatroPlayerUiState. Every change goes through the torlatroPlayerUiState setter, which
 * republishes the whole state, so each copy-and-assign is one emitted state. Whether
 * similarContentCard is empty picks the mode. When it is empty, the player holds a single source
 * and next or previous rebuilds it through updateContent and seenContent. When it is not empty,
 * all of playlistContents is handed to the player and moving between items is done by seeking.
 * Resume data in shared preferences is written by saveResumeItem, matched by initContent and
 * applied once the player reaches the ready state.
 */
package com.torlatro.android.screens.tv.player

import android.content.Context
import android.view.Surface
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.Log
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.ext.moveSelectedToIndexOne
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.models.Content
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.network.models.UserPlaylistCardResponse
import com.torlatro.android.network.repository.ArtistRepository
import com.torlatro.android.network.repository.ContentRepository
import com.torlatro.android.network.repository.PlaylistRepository
import com.torlatro.android.network.repository.ProfileRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

/**
 * Shared-preference keys for resuming. saveResumeItem writes all three, initContent compares
 * RESUME_ID with the content to play, the ready state seeks to RESUME_POSITION, and
 * onRemoveResumeItem removes all three.
 */
const val RESUME_POSITION = "RESUME_POSITION"
const val RESUME_NEEDED = "RESUME_NEEDED"
const val RESUME_ID = "RESUME_ID"

@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
class TorlatroPlayerViewModel(
    private val playlistRepository: PlaylistRepository,
    private val contentRepository: ContentRepository,
    private val artistRepository: ArtistRepository,
    private val profileRepository: ProfileRepository,
    private val dataSourceFactory: DataSource.Factory,
    private val sharedPrefHelper: SharedPrefHelper
) : BaseViewModel<TorlatroPlayerUiState, TorlatroPlayerUiEvents>() {

    /**
     * Time of the last accepted onNextVideo call, in milliseconds. Because it starts at
     * construction time, a next request within the first second after the view model is built is
     * also ignored.
     */
    private var lastNextVideo = System.currentTimeMillis()

    /**
     * Makes getContent log the "Player Screen" analytics event only once per view model, for the
     * first content that loads.
     */
    private var isFirst = true

    /**
     * Set by initContent when the saved RESUME_ID matches the content about to play. While true,
     * the loaders keep their current lists instead of the fetched ones, and the first ready state
     * seeks to the saved position and clears the flag.
     */
    private var isPlayerNeedsResumed = false

    /**
     * Set only through onRemoveResumeItem. While true, saveResumeItem writes nothing.
     */
    private var fromBack = false

    /**
     * The setter pushes each new value to _uiState as a success state, so assigning several copies
     * in a row emits each of them in turn.
     */
    private var torlatroPlayerUiState = TorlatroPlayerUiState()
        set(value) {
            field = value
            _uiState.update {
                BaseUiState.SuccessUiState(torlatroPlayerUiState)
            }
        }

    /**
     * If the state still holds a content, that content's id is used instead of contentId; this is
     * why onNextVideo clears content before calling here. A non-empty channelId loads the queue
     * through the playlist endpoint, otherwise through related content. Both routes put the player
     * into loading and rebuild it when the list arrives. A next playlist id turns off
     * showSimilarContent and starts fetching that playlist's first content id.
     */
    fun initContent(
        contentId: String,
        channelId: String?,
        nextPlaylistId: String?,
        context: Context,
        similarContentCard: List<ContentCard> = emptyList()
    ) {
        var initContentId = contentId
        Log.d("TorlatroPlayer", "initContent= $contentId")
        // Resetting isDestroyed lets initVideoPlayer work again after onSurfaceDestroyed. Without
        // a next playlist, firstNextContent is dropped, so onNextVideo falls back to the first
        // similar card.
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            context = context,
            contentId = contentId,
            isDestroyed = false,
            channelId = channelId.orEmpty(),
            showSimilarContent = nextPlaylistId.isNullOrEmpty(),
            nextPlaylistId = nextPlaylistId,
            firstNextContent = if (nextPlaylistId.isNullOrEmpty()) null else torlatroPlayerUiState.firstNextContent
        )
        val content = torlatroPlayerUiState.content
        initContentId = content?.id ?: initContentId
        // Compared with the id actually chosen to play, so a saved position is applied only to
        // that same content.
        isPlayerNeedsResumed =
            sharedPrefHelper.getString(RESUME_ID, "") == initContentId
        if (channelId.isNullOrEmpty())
            getAllContents(
                contentId = initContentId,
                similarContentCard = similarContentCard
            )
        else
            getAllContentsBasedOnPlaylistAndChannelId(
                contentId = initContentId,
                channelId = channelId
            )

        // The details and the queue load in separate coroutines, so either may finish first.
        getContent(contentId = initContentId)

        if (!nextPlaylistId.isNullOrEmpty())
            initNextPlaylist(nextPlaylistId)
    }

    /**
     * Names longer than 30 characters are refused and the previous name is kept; for example, a
     * 31-character input leaves newPlaylistName unchanged.
     */
    fun updateNewPlaylistName(newPlaylistName: String) {
        val newName = if (newPlaylistName.length > 30) null else newPlaylistName

        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            newPlaylistName = newName ?: torlatroPlayerUiState.newPlaylistName
        )
    }

    fun updateUserComment(userComment: String) {
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            userComment = userComment
        )
    }

    /**
     * Does nothing for an empty comment or while a send is in flight, and sends a logged-out user
     * to login instead. On success the returned comment is appended to the shown list. On either
     * outcome the loading flag is cleared, and userComment is left as it was.
     */
    fun addComment() {
        if (torlatroPlayerUiState.userComment.isEmpty() || torlatroPlayerUiState.isSendingCommentLoading)
            return

        if (profileRepository.checkUserLoginCollect().not()) {
            sendEvent(TorlatroPlayerUiEvents.NavigateToLogin)
            return
        }

        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            isSendingCommentLoading = true
        )
        viewModelScope.launch {
            torlatroPlayerUiState = when (val result = contentRepository.addComment(
                torlatroPlayerUiState.content?.id.orEmpty(),
                torlatroPlayerUiState.userComment
            )) {
                is TorlatroResult.Error -> {
                    torlatroPlayerUiState.copy(
                        isSendingCommentLoading = false
                    )
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState.copy(
                        comments = torlatroPlayerUiState.comments + result.data,
                        isSendingCommentLoading = false
                    )
                }
            }
        }
    }

    /**
     * Replaces similarContentCard with cards built from the content related to contentId. An empty
     * result empties similarContentCard, which switches later next and previous calls to single
     * mode. Errors are only logged.
     */
    fun updateSimilarContentById(
        contentId: String
    ) {
        viewModelScope.launch {
            when (val result = contentRepository.getContentAndRelated(contentId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("updateSimilarContentById", result.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        similarContentCard = result.data.map { mapContent ->
                            ContentCard.fromContent(content = mapContent)
                        }
                    )
                }
            }
        }
    }

    /**
     * With addCurrentContent, the current content is removed from playlistContents by value and
     * appended to seenContent, and the first card is dropped. If no content is set, the call stops
     * right after clearing the resume keys. The player is rebuilt before the new details arrive,
     * using the shortened queue. resetData reloads the whole queue through getAllContents;
     * otherwise one recommendation is appended.
     */
    fun updateContent(
        contentId: String,
        addCurrentContent: Boolean = true,
        resetData: Boolean = false
    ) {
        val currentContent: Content
        Log.d("TorlatroPlayer", "initContent= $contentId")
        onRemoveResumeItem(false)
        if (addCurrentContent) {
            currentContent = torlatroPlayerUiState.content ?: return
            val newPlayListContentCard =
                torlatroPlayerUiState.playListContentsCard
                    .minus(torlatroPlayerUiState.playListContentsCard.first())
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                playlistContents = torlatroPlayerUiState.playlistContents.minus(currentContent),
                playListContentsCard = newPlayListContentCard,
                seenContent = torlatroPlayerUiState.seenContent + currentContent
            )
        }

        initVideoPlayer()

        getContent(contentId = contentId)

        if (resetData)
            getAllContents(contentId = contentId)
        else
            updateContentRecommendation(contentId)

    }

    private fun updateContentRecommendation(
        contentId: String
    ) {
        viewModelScope.launch {
            // The index asked for is the queued plus the seen items. For example, 4 queued and 3
            // seen ask for index 7. The returned item is appended to both lists so they stay
            // parallel.
            when (val recommendedContentResult = contentRepository.getNextRecommendationVideo(
                contentId = contentId,
                nextRecommIndex = torlatroPlayerUiState.playlistContents.size + torlatroPlayerUiState.seenContent.size
            )) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("updateContentRecommendation", recommendedContentResult.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        playlistContents = torlatroPlayerUiState.playlistContents + recommendedContentResult.data,
                        playListContentsCard = torlatroPlayerUiState.playListContentsCard + ContentCard.fromContent(recommendedContentResult.data)
                    )
                }
            }
        }
    }

    /**
     * Loads the user's playlists together with whether each one includes contentId. On failure the
     * previous list stays.
     */
    fun getUserPlaylistContents(contentId: String) {
        viewModelScope.launch {
            val usPlaylistContentsReq = contentRepository.getUserPlaylistContents(contentId)
            if (usPlaylistContentsReq is TorlatroResult.Error) return@launch

            if (usPlaylistContentsReq is TorlatroResult.Success) {
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    userPlaylistContents = usPlaylistContentsReq.data,
                )
            }
        }
    }

    /**
     * firstNextContent becomes the id of the playlist's first content, or an empty string when it
     * has none. onNextVideo treats an empty string the same as no value.
     */
    private fun initNextPlaylist(nextPlaylistId: String) {
        viewModelScope.launch {
            when (val result = playlistRepository.getPlaylistById(nextPlaylistId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("initNextPlaylist", result.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        firstNextContent = result.data.contents?.firstOrNull()?.id.orEmpty()
                    )
                }
            }
        }
    }


    /**
     * Replays initContent with the stored ids; without a stored context nothing happens. No
     * similar cards are passed, so getAllContents runs in its default single-mode form.
     */
    fun retryContent() {
        torlatroPlayerUiState.context?.let {
            initContent(
                contentId = torlatroPlayerUiState.contentId,
                channelId = torlatroPlayerUiState.channelId,
                nextPlaylistId = torlatroPlayerUiState.nextPlaylistId,
                context = it
            )
        }
    }

    /**
     * Skipped for logged-out users, so isLiked keeps its previous value.
     */
    private fun getContentIsWishListed(contentId: String) {
        if (profileRepository.checkUserLoginCollect().not()) return

        viewModelScope.launch {
            when (val result = contentRepository.getContentIsWishListed(contentId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("getContentIsWishListed", result.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        isLiked = result.data
                    )
                }
            }
        }
    }

    /**
     * Loads a channel's playlist around contentId. With initVideoPlayer, the UI first goes to
     * loading and full screen with dismissController set; a failure then sets the error state and
     * a success rebuilds the player. Without it only the lists change, which is how moves within
     * an already loaded queue use it.
     */
    private fun getAllContentsBasedOnPlaylistAndChannelId(
        contentId: String,
        channelId: String,
        initVideoPlayer: Boolean = true
    ) {
        if (initVideoPlayer) {
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                playerState = PlayerState.LOADING,
                dismissController = true
            )
            changePlayerState(
                playerUiState = PlayerUiState.FULL_SCREEN
            )
        }

        viewModelScope.launch {
            when (val result = contentRepository.getPlaylistContents(
                channelId = channelId,
                contentId = contentId
            )) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("getAllContentsBasedOnPlaylistAndChannelId", result.error)
                    if (initVideoPlayer) {
                        torlatroPlayerUiState = torlatroPlayerUiState.copy(
                            playerState = PlayerState.ERROR
                        )
                    }
                }

                is TorlatroResult.Success -> {
                    // While a resume is pending, all three lists keep their current values and the
                    // fetched ones are dropped.
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        similarContentCard = if (isPlayerNeedsResumed) torlatroPlayerUiState.similarContentCard else result.data.similar ?: listOf(),
                        playlistContents = if (isPlayerNeedsResumed) torlatroPlayerUiState.playlistContents else result.data.contents ?: listOf(),
                        playListContentsCard = if (isPlayerNeedsResumed) torlatroPlayerUiState.playListContentsCard else result.data.contents?.map { mapContent ->
                            ContentCard.fromContent(
                                content = mapContent
                            )
                        } ?: listOf()
                    )
                    if (initVideoPlayer) {
                        initVideoPlayer()
                    }
                }
            }
        }
    }

    /**
     * Loads content related to contentId, leaving out anything already in seenContent. When
     * similarContentCard is given, those cards become the queue and the fetched list becomes
     * similarContentCard, which turns on queue mode. When it is not given, the fetched list is the
     * queue and similarContentCard is emptied, which means single mode. For example, three cards
     * passed in give a three-item queue, and ten related items with two already seen give eight
     * similar cards.
     */
    private fun getAllContents(
        contentId: String,
        similarContentCard: List<ContentCard> = listOf(),
        initVideoPlayer: Boolean = true
    ) {
        Log.d("TorlatroPlayer", "getAllContents= $contentId")
        if (initVideoPlayer) {
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                playerState = PlayerState.LOADING,
                dismissController = true
            )
            changePlayerState(
                playerUiState = PlayerUiState.FULL_SCREEN
            )
        }
        viewModelScope.launch {
            when (val result = contentRepository.getContentAndRelated(contentId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("getAllContents", result.error)
                    if (initVideoPlayer) {
                        torlatroPlayerUiState = torlatroPlayerUiState.copy(
                            playerState = PlayerState.ERROR
                        )
                    }
                }

                is TorlatroResult.Success -> {
                    val playlistContents = result.data.filter { content ->
                        torlatroPlayerUiState.seenContent.find { it.id == content.id } == null
                    }
                    // Caller-supplied cards are turned into Content with an empty about, so
                    // they can serve as the queue.
                    val similar = similarContentCard.map { item ->
                        Content(
                            id = item.id,
                            title = item.title,
                            poster = item.poster,
                            director = item.director,
                            videoMedia = item.videoMedia,
                            about = "",
                            prettyTime = item.prettyTime,
                            numOfView = item.numOfView
                        )
                    }

                    // While a resume is pending only the card list keeps its current value;
                    // playlistContents is always replaced.
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        playlistContents = similar.ifEmpty { playlistContents },
                        playListContentsCard = if (isPlayerNeedsResumed) torlatroPlayerUiState.playListContentsCard else similarContentCard.ifEmpty {
                            playlistContents.map { mapContent ->
                                ContentCard.fromContent(
                                    content = mapContent
                                )
                            }
                        },
                        similarContentCard = if (similarContentCard.isEmpty()) listOf() else playlistContents.map { mapContent ->
                            ContentCard.fromContent(
                                content = mapContent
                            )
                        }
                    )
                    if (initVideoPlayer)
                        initVideoPlayer()
                }
            }
        }
    }

    /**
     * Stores the fetched artist. On error the previous artist stays and the error is logged.
     */
    private fun getArtistInfo(
        artistId: String
    ) {
        viewModelScope.launch {
            when (val result = artistRepository.getArtistById(artistId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("getArtistInfo", result.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        artist = result.data
                    )
                }
            }
        }
    }

    /**
     * Also refreshes the user's playlists for contentId, then replaces the comment list. On error
     * the old comments stay.
     */
    private fun getComments(
        contentId: String
    ) {
        getUserPlaylistContents(contentId)
        viewModelScope.launch {
            when (val result = contentRepository.getCommentsByContentId(contentId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("getComments", result.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        comments = result.data
                    )
                }
            }
        }
    }

    /**
     * Stores the fetched content and its id, then starts the comment, like-status and artist
     * requests for it. The artist is fetched only for a non-empty artist id. Errors are only
     * logged and leave the previous content in place.
     */
    private fun getContent(
        contentId: String,
        shouldWeInitVideo: Boolean = false
    ) {
        Log.d("TorlatroPlayer", "getContent= $contentId")
        viewModelScope.launch {
            when (val result = contentRepository.getContentById(contentId)) {
                is TorlatroResult.Error -> {
                    AppMetricaAnalytic.logError("getContent", result.error)
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        content = result.data,
                        contentId = contentId
                    )

                    if (isFirst) {
                        isFirst = false
                        AppMetricaAnalytic.logEvent(
                            "Player Screen",
                            mapOf(
                                "id" to contentId,
                                "name" to (result.data.title ?: "")
                            )
                        )
                    }

                    getComments(contentId)
                    getContentIsWishListed(contentId)

                    result.data.director?.artistId?.let { artistId ->
                        if (artistId.isNotEmpty())
                            getArtistInfo(artistId)
                    }
                }
            }
        }
    }

    /**
     * Resets dismissController, which the loaders set to true when they start a new player.
     */
    fun onControllerDismissed() {
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            dismissController = false
        )
    }

    /**
     * Does nothing after onSurfaceDestroyed until initContent runs again, or before a context is
     * set. An existing player is reused. The selector built here is attached and stored only when
     * a new player is built.
     */
    private fun initVideoPlayer() {
        if (torlatroPlayerUiState.isDestroyed) return

        // Without a context nothing is built. The listener below captures the selector from this
        // same call, which is the one given to a newly built player.
        torlatroPlayerUiState.context?.let { ctx ->
            val defaultTrackSelector = DefaultTrackSelector(ctx)

            val exoPlayer = torlatroPlayerUiState.exoPlayer ?: run {
                ExoPlayer.Builder(ctx)
                    .setTrackSelector(defaultTrackSelector)
                    .build()
            }

            if (exoPlayer.isPlaying) {
                exoPlayer.stop()
            }

            // Playback starts on its own once prepare has buffered enough.
            exoPlayer.playWhenReady = true

            // Queue mode hands every queued item to the player as HLS sources and seeks to the
            // current content's position in them, or to the first item if the content is not
            // queued. For example, content at queue index 2 gives itemPlayingIndex 2 and a seek to
            // item 2's default position.
            if (torlatroPlayerUiState.similarContentCard.isNotEmpty()) {
                val hlsMediaSources = torlatroPlayerUiState.playlistContents.map { currentSource ->
                    HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                        MediaItem.Builder()
                            .setMediaId(currentSource.id ?: "")
                            .setUri(currentSource.videoMedia?.accessUrl ?: "")
                            .build()
                    )
                }

                exoPlayer.setMediaSources(hlsMediaSources)
                val indexOfCurrent = torlatroPlayerUiState.playlistContents.indexOfFirst { mapContent ->
                    mapContent.id == torlatroPlayerUiState.content?.id
                }.takeIf { it >= 0 } ?: 0

                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    itemPlayingIndex = indexOfCurrent
                )
                exoPlayer.seekToDefaultPosition(indexOfCurrent)
            } else {
                // Single mode plays only the first queue entry. An empty queue gives an item with
                // an empty id and an empty uri.
                exoPlayer.setMediaSource(
                    HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                        MediaItem.Builder()
                            .setMediaId(torlatroPlayerUiState.playlistContents.firstOrNull()?.id ?: "")
                            .setUri(torlatroPlayerUiState.playlistContents.firstOrNull()?.videoMedia?.accessUrl
                                ?: "")
                            .build()
                    )
                )
            }

            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            exoPlayer.prepare()

            // The listener is attached only once, when the player is first created
            if (torlatroPlayerUiState.exoPlayer == null) {
                exoPlayer.addListener(object : Player.Listener {
                    // Only automatic moves at the end of an item are handled here; next, previous
                    // and item clicks seek the player and update the state themselves. The new
                    // item is looked up by media id, and nothing happens if it is unknown or is
                    // already the current content.
                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                        super.onMediaItemTransition(mediaItem, reason)

                        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                            val nextMediaItem = torlatroPlayerUiState.playlistContents.firstOrNull { mapContent ->
                                mapContent.id == mediaItem?.mediaId
                            } ?: return
                            if (nextMediaItem.id == torlatroPlayerUiState.content?.id)
                                return

                            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                                content = nextMediaItem,
                                itemPlayingIndex = torlatroPlayerUiState.playlistContents.indexOfFirst { mapContent ->
                                    mapContent.id == mediaItem?.mediaId
                                }.takeIf { it >= 0 } ?: 0
                            )
                            getContentIsWishListed(nextMediaItem.id ?: "")
                            nextMediaItem.director?.artistId?.let { artistId ->
                                if (artistId.isNotEmpty())
                                    getArtistInfo(artistId)
                            }
                            getComments(nextMediaItem.id ?: "")

                            // A channel queue is reloaded with initVideoPlayer set, which rebuilds
                            // the player's sources around the new item. Otherwise only the similar
                            // cards are refreshed.
                            if (torlatroPlayerUiState.channelId.isNotEmpty()) {
                                getAllContentsBasedOnPlaylistAndChannelId(
                                    initVideoPlayer = true,
                                    channelId = torlatroPlayerUiState.channelId,
                                    contentId = nextMediaItem.id ?: return
                                )
                            } else {
                                updateSimilarContentById(nextMediaItem.id ?: return)
                            }
                        }
                    }

                    override fun onPlaybackStateChanged(playbackState: Int) {
                        super.onPlaybackStateChanged(playbackState)

                        when (playbackState) {
                            Player.STATE_BUFFERING -> {
                                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                                    playerState = PlayerState.LOADING
                                )
                            }

                            // The end of the timeline advances through onNextVideo, which still
                            // applies its one-second guard.
                            Player.STATE_ENDED -> {
                                this@TorlatroPlayerViewModel.onNextVideo()
                            }

                            // If the surface was destroyed while the player was preparing, the
                            // player is released here instead of played. The ready state is
                            // reached again after every seek or rebuffer, so the quality list is
                            // rebuilt each time, while the resume below runs only once.
                            Player.STATE_READY -> {
                                if (torlatroPlayerUiState.isDestroyed) {
                                    onSurfaceDestroyed()
                                    return
                                }
                                torlatroPlayerUiState.exoPlayer?.play()
                                defaultTrackSelector.currentMappedTrackInfo?.let { mappedTrackInfo ->
                                    val qList = arrayListOf<String>()
                                    // The first renderer of video type supplies the quality
                                    // labels. If there is none, the list stays empty and the
                                    // state's quality list is left unchanged.
                                    val rendererIndex = (0 until mappedTrackInfo.rendererCount).firstOrNull { i ->
                                        mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO
                                    } ?: C.INDEX_UNSET
                                    if (rendererIndex != C.INDEX_UNSET) {
                                        val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

                                        for (i in 0 until trackGroups.length) {
                                            val trackGroup = trackGroups[i]
                                            for (j in 0 until trackGroup.length) {
                                                val format = trackGroup.getFormat(j)
                                                qList.add("${format.height}p")
                                            }
                                        }

                                        // Each video format gives a label from its height; AUTO is
                                        // then added and the list reversed, so AUTO comes first.
                                        // For example, heights 360, 720 and 1080 give AUTO, 1080p,
                                        // 720p, 360p. Each label gets its own focus requester, and
                                        // focus starts at index 0.
                                        qList.add("AUTO")
                                    }
                                    if (qList.isNotEmpty()) {
                                        torlatroPlayerUiState = torlatroPlayerUiState.copy(
                                            qualityList = qList.reversed(),
                                            qualityFocusRequestList = qList.map { FocusRequester() },
                                            currentQualityFocusIndex = 0
                                        )
                                    }
                                }

                                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                                    playerState = PlayerState.PLAYING,
                                    currentVideoDuration = torlatroPlayerUiState.exoPlayer?.duration?.toFloat()
                                        ?: torlatroPlayerUiState.currentVideoDuration
                                )

                                // The saved position is applied once. The flag, RESUME_ID and
                                // RESUME_POSITION are then cleared, so later ready states don't
                                // seek back.
                                if (isPlayerNeedsResumed) {
                                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                                        currentVideoPosition = sharedPrefHelper.getLong(
                                            RESUME_POSITION,
                                            0L
                                        ).toFloat()
                                    )
                                    exoPlayer.seekTo(
                                        sharedPrefHelper.getLong(
                                            RESUME_POSITION,
                                            0L
                                        )
                                    )
                                    isPlayerNeedsResumed = false
                                    sharedPrefHelper.saveString(RESUME_ID, "")
                                    sharedPrefHelper.saveLong(RESUME_POSITION, 0L)
                                }
                            }
                        }
                    }

                    // Any playback error puts the UI into the error state; retryContent rebuilds
                    // everything through initContent.
                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)
                        AppMetricaAnalytic.logError("onPlayerError", error)
                        torlatroPlayerUiState = torlatroPlayerUiState.copy(
                            playerState = PlayerState.ERROR
                        )
                    }
                })
            }

            // Stored only for a new player, together with the selector it was built with, so
            // onQualityClicked changes the selector this player actually uses.
            if (torlatroPlayerUiState.exoPlayer == null) {
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    exoPlayer = exoPlayer,
                    defaultTrackSelector = defaultTrackSelector
                )
            }
        }
    }

    /**
     * Chooses among three routes: when the queue is used up, start the next playlist or similar
     * content; in single mode, rebuild through updateContent; in queue mode, seek within the
     * loaded sources.
     */
    fun onNextVideo() {
        // Ignore repeated requests within one second
        if ((System.currentTimeMillis() - lastNextVideo) < 1000L) {
            return
        }
        lastNextVideo = System.currentTimeMillis()
        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Next Video"
            )
        )


        // The position comes from the player's current media id, so currentIndex is -1 when
        // nothing is loaded or the id is not in the queue.
        val currentId = torlatroPlayerUiState.exoPlayer?.currentMediaItem?.mediaId
        val currentIndex = torlatroPlayerUiState.playlistContents.indexOfFirst { it.id == currentId }
        // In single mode, the entry after the playing one is taken directly. In queue mode, the
        // result is null when the playing item is the last one or is not in the list. A single
        // video with nothing after it and no next playlist stays where it is.
        val nextContent = if (torlatroPlayerUiState.similarContentCard.isEmpty()) torlatroPlayerUiState.playlistContents.getOrNull(currentIndex + 1) ?: (if (torlatroPlayerUiState.firstNextContent.isNullOrEmpty()) return else null) else if (currentIndex > -1 && currentIndex + 1 < torlatroPlayerUiState.playlistContents.size) torlatroPlayerUiState.playlistContents[currentIndex + 1] else null
        Log.d("TorlatroPlayer", "currentContent= ${torlatroPlayerUiState.content?.id}  nextContent = ${nextContent?.id} nextContentTitle = ${nextContent?.title}")
        // The finished content goes to seenContent, and content is cleared so initContent uses the
        // id given here. That id is firstNextContent, or the first similar card when
        // firstNextContent is null or empty. nextPlaylistId is passed as the channel id, so the
        // next playlist loads through the channel route. With no current content or no context,
        // the call stops.
        if (nextContent == null) {
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                seenContent = torlatroPlayerUiState.seenContent + (torlatroPlayerUiState.content
                    ?: return),
                content = null
            )
            initContent(
                contentId = torlatroPlayerUiState.firstNextContent?.ifEmpty { torlatroPlayerUiState.similarContentCard.get(0).id } ?: torlatroPlayerUiState.similarContentCard.get(0).id,
                channelId = torlatroPlayerUiState.nextPlaylistId,
                nextPlaylistId = null,
                similarContentCard = listOf(),
                context = torlatroPlayerUiState.context ?: return
            )
        } else if (torlatroPlayerUiState.similarContentCard.isEmpty()) {
            // Single mode: updateContent moves the current item to seenContent and rebuilds the
            // player.
            updateContent(contentId = nextContent.id ?: return)
        } else {
            // The state is updated here because seekToNextMediaItem reports a seek rather than an
            // automatic transition, so the listener does not handle this move.
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                itemPlayingIndex = currentIndex + 1,
                content = nextContent
            )
            getComments(nextContent.id ?: "")
            getContentIsWishListed(nextContent.id ?: "")
            nextContent.director?.artistId?.let { artistId ->
                if (artistId.isNotEmpty())
                    getArtistInfo(artistId)
            }

            if (torlatroPlayerUiState.channelId.isNotEmpty())
                getAllContentsBasedOnPlaylistAndChannelId(
                    initVideoPlayer = false,
                    contentId = nextContent.id ?: return,
                    channelId = torlatroPlayerUiState.channelId
                )
            else
                updateSimilarContentById(contentId = nextContent.id ?: return)
            torlatroPlayerUiState.exoPlayer?.seekToNextMediaItem()
        }
    }

    /**
     * Goes back one of three ways: to the earlier item in a queue the player can step back in; to
     * the last entry of seenContent, reloaded through initContent; or, with neither, to the start
     * of the current item.
     */
    fun onPreviousVideo() {

        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Previous Video"
            )
        )

        if (torlatroPlayerUiState.similarContentCard.isNotEmpty() && torlatroPlayerUiState.exoPlayer?.hasPreviousMediaItem() == true) {
            // previousIndex holds the index of the current content, and the item before it is
            // taken. When the current content is first or not in the queue, the player goes to
            // position 0 and the first queue item becomes the content. For example, current
            // content at index 3 makes index 2 the content and sets itemPlayingIndex to 2.
            val previousIndex = torlatroPlayerUiState.playlistContents.indexOfFirst { mapContent ->
                mapContent.id == torlatroPlayerUiState.content?.id
            }

            val nextContent: Content
            if (previousIndex > 0 && previousIndex < torlatroPlayerUiState.playlistContents.size) {
                nextContent = torlatroPlayerUiState.playlistContents[previousIndex - 1]
            } else {
                torlatroPlayerUiState.exoPlayer?.seekTo(0L)
                nextContent = torlatroPlayerUiState.playlistContents[0]
            }

            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                itemPlayingIndex = (previousIndex - 1).takeIf { idx -> idx >= 0 } ?: 0,
                content = nextContent
            )
            getComments(nextContent.id ?: "")
            getContentIsWishListed(nextContent.id ?: "")
            nextContent.director?.artistId?.let { artistId ->
                if (artistId.isNotEmpty())
                    getArtistInfo(artistId)
            }

            if (torlatroPlayerUiState.channelId.isNotEmpty())
                getAllContentsBasedOnPlaylistAndChannelId(
                    initVideoPlayer = false,
                    contentId = nextContent.id ?: return,
                    channelId = torlatroPlayerUiState.channelId
                )
            else
                updateSimilarContentById(contentId = nextContent.id ?: return)
            torlatroPlayerUiState.exoPlayer?.seekToPreviousMediaItem()
            return
        }
        // seenContent works as a stack: its last item is removed and played again through
        // initContent, with nextPlaylistId as the channel id.
        if (torlatroPlayerUiState.seenContent.isNotEmpty()) {
            val previousContent = torlatroPlayerUiState.seenContent.last()
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                seenContent = torlatroPlayerUiState.seenContent.minus(previousContent),
                content = previousContent
            )
            getComments(previousContent.id ?: "")
            getContentIsWishListed(previousContent.id ?: "")
            previousContent.director?.artistId?.let { artistId ->
                if (artistId.isNotEmpty())
                    getArtistInfo(artistId)
            }
            initContent(
                contentId = previousContent.id ?: return,
                channelId = torlatroPlayerUiState.nextPlaylistId,
                nextPlaylistId = null,
                similarContentCard = listOf(),
                context = torlatroPlayerUiState.context ?: return
            )
        } else {
            torlatroPlayerUiState.exoPlayer?.seekTo(0L)
        }
    }

    /**
     * Resume data is cleared, and comments and like status are fetched first. In queue mode the
     * card's position is used as the player index and as the index into playlistContents, so the
     * two lists must line up; an unknown id only refreshes the data. In single mode the chosen
     * item is moved in both lists with moveSelectedToIndexOne, and the queue is reloaded through
     * updateContent with resetData.
     */
    fun onItemPlayed(id: String) {
        onRemoveResumeItem(fromBack = false)
        getComments(id)
        getContentIsWishListed(id)

        if (torlatroPlayerUiState.similarContentCard.isNotEmpty()) {
            val index =
                torlatroPlayerUiState.playListContentsCard.indexOfFirst { mapContentCard -> mapContentCard.id == id }
                    .takeIf { it >= 0 }
            index?.let {
                torlatroPlayerUiState.exoPlayer?.seekToDefaultPosition(it)
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    itemPlayingIndex = it,
                    content = torlatroPlayerUiState.playlistContents[it]
                )
            }

            if (torlatroPlayerUiState.channelId.isNotEmpty())
                getAllContentsBasedOnPlaylistAndChannelId(
                    initVideoPlayer = false,
                    contentId = id,
                    channelId = torlatroPlayerUiState.channelId
                )
            else
                updateSimilarContentById(contentId = id)
        } else {
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                playlistContents = torlatroPlayerUiState.playlistContents.moveSelectedToIndexOne(
                    torlatroPlayerUiState.playlistContents.first { it.id == id }
                ),
                playListContentsCard = torlatroPlayerUiState.playListContentsCard.moveSelectedToIndexOne(
                    torlatroPlayerUiState.playListContentsCard.first { it.id == id }
                )
            )

            updateContent(
                contentId = id,
                addCurrentContent = false,
                resetData = true
            )
        }
    }

    /**
     * Any state other than PLAYING, such as LOADING, PAUSED or ERROR, leads to play.
     */
    fun togglePlayerPlayback() {
        if (torlatroPlayerUiState.playerState == PlayerState.PLAYING)
            onPauseClicked()
        else
            onPlayClicked()
    }

    fun onPauseClicked() {

        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Pause"
            )
        )

        torlatroPlayerUiState.exoPlayer?.pause()
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            playerState = PlayerState.PAUSED
        )
    }

    fun onPlayClicked() {

        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Play"
            )
        )


        torlatroPlayerUiState.exoPlayer?.play()

        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            playerState = PlayerState.PLAYING
        )
    }

    /**
     * Seeks 10 seconds ahead, or to 2 seconds before the end when that would pass it. For example,
     * at 95,000 ms in a 100,000 ms video the target 105,000 becomes 98,000. The state position is
     * set to the same value.
     */
    fun onNext10secClicked() {

        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Seek Forward"
            )
        )

        torlatroPlayerUiState.exoPlayer?.let { exoPlayer ->
            val totalDuration = exoPlayer.duration
            torlatroPlayerUiState.exoPlayer?.let {
                var nextCurrentTime = it.currentPosition + 10_000
                if (nextCurrentTime > totalDuration) {
                    nextCurrentTime = totalDuration - 2_000
                }
                torlatroPlayerUiState.exoPlayer?.seekTo(nextCurrentTime)
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    currentVideoPosition = nextCurrentTime.toFloat()
                )
            }
        }
    }

    /**
     * The state position is clamped at 0, so at 4,000 ms it shows 0. The seek target is computed
     * again from the player's position.
     */
    fun onBack10secClicked() {

        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Seek Backward"
            )
        )

        torlatroPlayerUiState.exoPlayer?.let { exoPlayer ->
            val currentPosition = exoPlayer.currentPosition
            var nextCurrentTime = currentPosition - 10_000
            if (nextCurrentTime < 0) {
                nextCurrentTime = 0
            }
            torlatroPlayerUiState = torlatroPlayerUiState.copy(
                currentVideoPosition = nextCurrentTime.toFloat()
            )
            torlatroPlayerUiState.exoPlayer?.seekTo(torlatroPlayerUiState.exoPlayer?.let {
                it.currentPosition - 10_000L
            } ?: 0L)
        }
    }

    /**
     * Copies the player position into the state only while PLAYING and once a non-zero duration is
     * known. Each call is one update, so the shown position moves only as often as this is called.
     */
    fun updateDuration() {
        if (torlatroPlayerUiState.exoPlayer != null && torlatroPlayerUiState.exoPlayer?.currentPosition != null)
            if (torlatroPlayerUiState.currentVideoDuration != 0f) {
                if (torlatroPlayerUiState.playerState == PlayerState.PLAYING) {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        currentVideoPosition = torlatroPlayerUiState.exoPlayer?.currentPosition?.toFloat()
                            ?: 0f
                    )
                }
            }
    }

    /**
     * Only stores the surface in state; nothing here attaches it to the player.
     */
    fun onSurfaceCreated(surface: Surface) {
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            surface = surface
        )
    }

    /**
     * Every UI mode change is logged to analytics with the mode's playerState before it is
     * applied.
     */
    fun changePlayerState(playerUiState: PlayerUiState) {
        AppMetricaAnalytic.logEvent(
            "On Player Ui State Change",
            mapOf(
                "name" to "${playerUiState.playerState}"
            )
        )

        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            playerUiState = playerUiState
        )
    }

    /**
     * Switches between silent and full volume: 0 goes to 1, and any other volume goes to 0.
     * isMuted is read back from the player, so it is false when there is no player.
     */
    fun onMuteClicked() {
        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Mute"
            )
        )

        if (torlatroPlayerUiState.exoPlayer != null) {
            torlatroPlayerUiState.exoPlayer?.volume =
                if (torlatroPlayerUiState.exoPlayer?.volume == 0f) 1f else 0f
        }
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            isMuted = torlatroPlayerUiState.exoPlayer?.volume == 0f
        )

    }

    /**
     * Setting isDestroyed turns every later initVideoPlayer call into a no-op until initContent
     * runs again.
     */
    fun onSurfaceDestroyed() {
        torlatroPlayerUiState.exoPlayer?.stop()
        torlatroPlayerUiState.exoPlayer?.release()
        torlatroPlayerUiState.exoPlayer?.setVideoSurface(null)

        // Dropping the player from state means the next initVideoPlayer after initContent builds a
        // new player with a new listener and selector.
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            exoPlayer = null,
            isDestroyed = true
        )
    }

    fun showQualityDialog() {
        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Quality Dialog"
            )
        )

        changePlayerState(
            playerUiState = PlayerUiState.QUALITY_DIALOG
        )
    }

    /**
     * The chosen label and UI mode are stored before the early returns, so they change even
     * without a player or selector. On mobile the quality dialog stays open; otherwise the UI
     * returns to full screen.
     */
    fun onQualityClicked(quality: String, isMobile: Boolean = false) {
        AppMetricaAnalytic.logEvent(
            "On Quality Changed",
            mapOf(
                "name" to quality
            )
        )

        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            currentQuality = quality,
            playerUiState = if (isMobile) PlayerUiState.QUALITY_DIALOG else PlayerUiState.FULL_SCREEN
        )

        val trackSelector = torlatroPlayerUiState.defaultTrackSelector ?: return
        val player = torlatroPlayerUiState.exoPlayer ?: return

        val parameters = trackSelector.parameters
        val builder = parameters.buildUpon()

        // Clearing all video overrides leaves the selector to choose adaptively, which is all that
        // AUTO does.
        builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO)

        // Other labels are matched against each track's height in the same form the ready state
        // built. The break ends only the inner loop, so each track group adds at most its first
        // match. A label that no track has adds no override, which then behaves like AUTO.
        if (quality != "AUTO") {
            val trackGroups = player.currentTracks.groups
            for (trackGroup in trackGroups) {
                for (i in 0 until trackGroup.length) {
                    val format = trackGroup.getTrackFormat(i)
                    val qualityLabel = "${format.height}p"
                    if (qualityLabel == quality) {
                        val override = TrackSelectionOverride(trackGroup.mediaTrackGroup, i)
                        builder.addOverride(override)
                        break
                    }
                }
            }
        }

        trackSelector.setParameters(builder)
    }

    /**
     * Moves focus through the quality list with wrap-around: with four entries, down from 3 goes
     * to 0 and up from 0 goes to 3.
     */
    fun navigateInQualityDialog(isDown: Boolean) {
        if (isDown) {
            if (torlatroPlayerUiState.currentQualityFocusIndex + 1 < torlatroPlayerUiState.qualityList.size) {
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    currentQualityFocusIndex = torlatroPlayerUiState.currentQualityFocusIndex + 1
                )
            } else {
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    currentQualityFocusIndex = 0
                )
            }
        } else {
            if (torlatroPlayerUiState.currentQualityFocusIndex - 1 >= 0) {
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    currentQualityFocusIndex = torlatroPlayerUiState.currentQualityFocusIndex - 1
                )
            } else {
                torlatroPlayerUiState = torlatroPlayerUiState.copy(
                    currentQualityFocusIndex = torlatroPlayerUiState.qualityList.size - 1
                )
            }
        }
    }

    /**
     * Removes all three resume keys. Passing true also blocks saveResumeItem until a later call
     * passes false.
     */
    fun onRemoveResumeItem(fromBack: Boolean) {
        this.fromBack = fromBack
        sharedPrefHelper.removeValue(RESUME_ID)
        sharedPrefHelper.removeValue(RESUME_POSITION)
        sharedPrefHelper.removeValue(RESUME_NEEDED)
    }

    /**
     * Saves the current content id and player position so initContent can resume them later.
     * Skipped when fromBack is set, or when there is no content or player.
     */
    fun saveResumeItem() {
        if (fromBack)
            return
        val contentId = torlatroPlayerUiState.content?.id ?: return
        val currentPosition = torlatroPlayerUiState.exoPlayer?.currentPosition ?: return
        sharedPrefHelper.saveString(RESUME_ID, contentId)
        sharedPrefHelper.saveLong(RESUME_POSITION, currentPosition)
        sharedPrefHelper.saveBoolean(RESUME_NEEDED, true)
    }

    /**
     * For a logged-out user, the current place is saved before the login event, so initContent can
     * resume there later. After a successful toggle, the flag is flipped at once and then fetched
     * again, and the fetched value replaces the local one.
     */
    fun onToggleLike() {
        AppMetricaAnalytic.logEvent(
            "On Player Controller Click",
            mapOf(
                "name" to "Toggle Like"
            )
        )
        torlatroPlayerUiState.content?.id?.also { contentId ->
            if (profileRepository.checkUserLoginCollect().not()) {
                saveResumeItem()
                sendEvent(TorlatroPlayerUiEvents.NavigateToLogin)
                return
            }

            viewModelScope.launch {
                when (val result = contentRepository.toggleContentWishList(contentId)) {
                    is TorlatroResult.Error -> {
                        AppMetricaAnalytic.logError("toggleContentWishList", result.error)
                    }

                    is TorlatroResult.Success -> {
                        torlatroPlayerUiState = torlatroPlayerUiState.copy(
                            isLiked = !torlatroPlayerUiState.isLiked
                        )
                        getContentIsWishListed(contentId)
                    }
                }
            }
        }
    }

    /**
     * Releases the player together with the view model through onSurfaceDestroyed.
     */
    override fun onCleared() {
        super.onCleared()
        onSurfaceDestroyed()
    }

    /**
     * Sets content to the item the player is on, found by media id. Does nothing when that item is
     * not in the queue or is already current. Only content changes, not itemPlayingIndex or the
     * comments.
     */
    fun restoreContent() {
        val nextContent = torlatroPlayerUiState.playlistContents.find {
            it.id == torlatroPlayerUiState.exoPlayer?.currentMediaItem?.mediaId
        } ?: return

        if (torlatroPlayerUiState.content?.id == nextContent.id)
            return
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            content = nextContent
        )
    }

    /**
     * The value is stored as currentVideoPosition, and -1 keeps the stored one. A seek goes to the
     * position already in state, before this call's value is stored. For example, a drag that
     * sends (30000, false) and then (-1, true) ends with a seek to 30,000.
     */
    fun onDurationChanged(duration: Float, seek: Boolean) {
        if (seek) {
            torlatroPlayerUiState.exoPlayer?.seekTo(torlatroPlayerUiState.currentVideoPosition.toLong())
        }
        val resultDuration = if (duration == -1f)
            torlatroPlayerUiState.currentVideoPosition else duration
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            currentVideoPosition = resultDuration
        )
    }

    fun dismissQualityDialog() {
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            playerUiState = PlayerUiState.FULL_SCREEN
        )
    }

    /**
     * Returns false and sends the login event for a logged-out user; returns true otherwise.
     */
    fun checkUserLoggedIn(): Boolean {
        if (profileRepository.checkUserLoginCollect().not()) {
            sendEvent(TorlatroPlayerUiEvents.NavigateToLogin)
            return false
        }
        return true
    }

    /**
     * Creates a playlist named newPlaylistName that holds the current content, then reloads the
     * user's playlists. An error only clears the loading flag.
     */
    fun createNewPlaylist() {
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            isNewPlaylistLoading = true
        )
        viewModelScope.launch {
            when (contentRepository.createPlaylistAndAddContent(
                contentId = torlatroPlayerUiState.content?.id ?: return@launch,
                playlistName = torlatroPlayerUiState.newPlaylistName,
            )) {
                is TorlatroResult.Error -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        isNewPlaylistLoading = false
                    )
                }

                is TorlatroResult.Success -> {
                    torlatroPlayerUiState = torlatroPlayerUiState.copy(
                        isNewPlaylistLoading = false
                    )
                    getUserPlaylistContents(torlatroPlayerUiState.content?.id ?: return@launch)
                }
            }
        }
    }

    /**
     * The request sends the card's current included value, and the local flag is flipped right
     * away without waiting for the request. The request's result is not read.
     */
    fun addRemoveContentToPlaylist(userPlaylistCard: UserPlaylistCardResponse) {
        viewModelScope.launch {
            when (contentRepository.addOrRemoveContentToFromPlaylist(
                contentId = torlatroPlayerUiState.content?.id ?: return@launch,
                playlistId = userPlaylistCard.playlist.id.toString(),
                isIncluded = userPlaylistCard.included,
            )) {
                is TorlatroResult.Error -> {

                }

                is TorlatroResult.Success -> {

                }
            }
        }
        torlatroPlayerUiState = torlatroPlayerUiState.copy(
            userPlaylistContents = torlatroPlayerUiState.userPlaylistContents.map {
                if (it.playlist.id == userPlaylistCard.playlist.id)
                    it.copy(
                        included = !it.included
                    )
                else
                    it
            }
        )
    }

    // Phone player: background playback through MediaPlaybackService.
    private var mediaPlaybackService: MediaPlaybackService? = null

    private var isServiceBound = false

    /**
     * Holds the service while bound. A binder of another type leaves it null.
     */
    private val serviceConnection = object : android.content.ServiceConnection {
        override fun onServiceConnected(name: android.content.ComponentName?, service: android.os.IBinder?) {
            mediaPlaybackService = (service as? MediaPlaybackService.LocalBinder)?.getService()
        }

        override fun onServiceDisconnected(name: android.content.ComponentName?) {
            mediaPlaybackService = null
        }
    }

    /**
     * Binds the service and also starts it, so it keeps running once this screen unbinds.
     */
    fun bindService(context: Context) {
        val intent = android.content.Intent(context, MediaPlaybackService::class.java)
        isServiceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        context.startService(intent)
    }

    /**
     * Unbinds at most once per successful bind and forgets the service reference.
     */
    fun unbindService(context: Context) {
        if (!isServiceBound) return
        isServiceBound = false
        mediaPlaybackService = null
        context.unbindService(serviceConnection)
    }

    /**
     * Playback goes on without a surface. The service gets the player and the ids of what plays,
     * so the home screen can offer that content, and moves to the foreground.
     */
    fun clearSurfaceForBackgroundPlayback() {
        val player = torlatroPlayerUiState.exoPlayer ?: return
        player.clearVideoSurface()
        // If the service is not connected yet, the surface is still cleared but nothing is handed
        // over.
        mediaPlaybackService?.apply {
            exoPlayer = player
            updateContent(torlatroPlayerUiState.content?.id.orEmpty(), torlatroPlayerUiState.channelId)
            startForegroundService()
        }
    }
}
