/*
 * Lists navigation destinations as sealed objects, each carrying its route string and display
 * options. getOptions resolves options from a raw route string by matching it against those
 * routes. Any object added here also needs a branch in getOptions.
 */
package com.torlatro.android.app.navigation.core

/**
 * Route strings must stay unique, because getOptions matches on the string alone and takes the
 * first matching branch.
 */
sealed class TorlatroScreens(
    val screenRoute: String,
    val options: BaseScreenOptions,
) {
    // Main Screens
    data object TorlatroHomeScreenRoute : TorlatroScreens(
        screenRoute = "TorlatroHomeScreen",
        options = BaseScreenOptions(isMenuVisible = true)
    )
    data object TorlatroSearchScreenRoute : TorlatroScreens(
        screenRoute = "TorlatroSearchScreen",
        options = BaseScreenOptions(isMenuVisible = true)
    )
    data object TorlatroPlayListScreenRoute : TorlatroScreens(
        screenRoute = "TorlatroPlayListScreen",
        options = BaseScreenOptions(isMenuVisible = true)
    )

    data object TorlatroProfileScreenRoute : TorlatroScreens(
        screenRoute = "TorlatroProfileScreen",
        options = BaseScreenOptions(isMenuVisible = true)
    )

    // Inner Screens

    data object TorlatroCategoryScreenRoute: TorlatroScreens(
        screenRoute = "TorlatroCategoryScreen",
        options = BaseScreenOptions(isMenuVisible = true)
    )

    data object TorlatroArtistScreenRoute : TorlatroScreens(
        screenRoute = "TorlatroArtistScreen",
        options = BaseScreenOptions(isMenuVisible = true)
    )

    /**
     * This is the only screen here with the menu hidden, so getOptions returns isMenuVisible false
     * just for the route TorlatroContentScreen.
     */
    data object TorlatroContentScreenRoute : TorlatroScreens(
        screenRoute = "TorlatroContentScreen",
        options = BaseScreenOptions(isMenuVisible = false)
    )


}


/**
 * Resolves display options from a back-stack route string. Any route that matches no branch, such
 * as a misspelled name or a screen not listed here, gets the home options, so its menu shows. For
 * example, TorlatroArtistScreen yields true, and an unknown route also yields true.
 */
fun getOptions(route: String): BaseScreenOptions = when (route) {
    TorlatroScreens.TorlatroHomeScreenRoute.screenRoute -> TorlatroScreens.TorlatroHomeScreenRoute.options
    TorlatroScreens.TorlatroArtistScreenRoute.screenRoute -> TorlatroScreens.TorlatroArtistScreenRoute.options
    TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute -> TorlatroScreens.TorlatroPlayListScreenRoute.options
    TorlatroScreens.TorlatroSearchScreenRoute.screenRoute -> TorlatroScreens.TorlatroSearchScreenRoute.options
    TorlatroScreens.TorlatroCategoryScreenRoute.screenRoute -> TorlatroScreens.TorlatroCategoryScreenRoute.options
    TorlatroScreens.TorlatroContentScreenRoute.screenRoute -> TorlatroScreens.TorlatroContentScreenRoute.options
    TorlatroScreens.TorlatroProfileScreenRoute.screenRoute -> TorlatroScreens.TorlatroProfileScreenRoute.options
    else -> TorlatroScreens.TorlatroHomeScreenRoute.options
}
