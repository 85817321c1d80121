/*
 * Fixed event names reported to AppMetrica, grouped by the screen or the action they describe.
 * Each constant's string value, not its Kotlin name, is the name that reaches the analytics
 * backend. Changing a value therefore reports that action under a new, separate event name.
 */
package com.torlatro.android.analytic

object AppMetricaEventName {

    /**
     * Reported in App.onCreate right after AppMetrica is activated.
     */
    const val openApp = "Open App"

    /**
     * Screen events, one constant per screen.
     */
    const val homeScreen = "Home Screen"
    const val categoryScreen = "Category Screen"
    const val artistScreen = "Artist Screen"
    const val playlistScreen = "Playlist Screen"
    /**
     * The value is Player Screen even though the constant is called contentScreen; reports carry
     * the value.
     */
    const val contentScreen = "Player Screen"
    const val searchScreen = "Search Screen"
    const val profileScreen = "Profile Screen"

    /**
     * Search event; AppMetricaPropertyName has a matching query key.
     */
    const val search = "Search"

    const val onBannerImageClick = "On Banner Image Click"

    /**
     * Home screen clicks, split by the type of item clicked.
     */
    const val onHomeArtistClick = "On Home Artist Click"
    const val onHomePlaylistClick = "On Home Playlist Click"
    const val onHomeVideoClick = "On Home Video Click"

    /**
     * Category screen clicks, with the same split as home plus banner and more-carousel actions.
     */
    const val onCategoryArtistClick = "On Category Artist Click"
    const val onCategoryPlaylistClick = "On Category Playlist Click"
    const val onCategoryVideoClick = "On Category Video Click"
    const val onCategoryBannerImageClick = "On Category Banner Image Click"
    const val onCategoryMoreCarousel = "On Category More Carousel"

    /**
     * Artist screen actions, including the show-more expansions for videos and artists.
     */
    const val onArtistVideoClick = "On Artist Video Click"
    const val onArtistPlayButtonClick = "On Artist Play Button Click"
    const val onArtistFollowedButtonClick = "On Artist Followed Button Click"
    const val showMoreVideo = "Show More Video"
    const val showMoreArtist = "Show More Artist"


    /**
     * Playlist screen actions: opening a video, following, and playing.
     */
    const val onPlaylistVideoClick = "On Playlist Video Click"
    const val onPlaylistFollowedButtonClick = "On Playlist Followed Button Click"
    const val onPlaylistPlayButtonClick = "On Playlist Play Button Click"

    /**
     * Player events, covering video switches from the playlist or from similar content, quality
     * and controller changes, and artist links in the video detail.
     */
    const val onVideoChangedFromPlayList = "On Video Changed From PlayList"
    const val onVideoChangeFromSimilarContent = "On Video Change From Similar Content"
    const val onQualityChanged = "On Quality Changed"
    const val onPlayerControllerClick = "On Player Controller Click"
    const val onPlayerUiStateChange = "On Player Ui State Change"
    const val onPlayerVideoDetailArtistClick = "On Player Video Detail Artist Click"
    const val onPlayerVideoDetailArtistDetailClick = "On Player Video Detail Artist Detail Click"

    const val onShowMoreCarousel = "On Show More Carousel"

    /**
     * Search result clicks, split by result type.
     */
    const val onSearchPlaylistClick = "On Search Playlist Click"
    const val onSearchArtistClick = "On Search Artist Click"
    const val onSearchVideoClick = "On Search Video Click"
    const val onSearchCategoryClick = "On Search Category Click"

    /**
     * Profile screen clicks by item type; loginSuccess follows them as a separate outcome event.
     */
    const val onProfileVideoClick = "On Profile Video Click"
    const val onProfileArtistClick = "On Profile Artist Click"
    const val onProfileCategoryClick = "On Profile Category Click"
    const val onProfilePlaylistClick = "On Profile Playlist Click"
    const val loginSuccess = "Login Success"

}
