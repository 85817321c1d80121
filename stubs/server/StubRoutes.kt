// Stand-in for the app's backend server, for tests and the local start: the catalogue, wish,
// comment, playlist, search and profile endpoints of the app's Retrofit interfaces (network/apis),
// each answered from StubData. Routes that read `me` need a known Bearer token (else 401).
package stubserver

/** Lower case, one form of the Persian letters that have two, no zero-width non-joiners. */
private fun norm(s: String) = s.lowercase().replace('ي', 'ی').replace('ك', 'ک').replace("\u200c", "").trim()

private fun matches(text: String, q: String) = norm(q).let { it.isNotEmpty() && norm(text).contains(it) }

internal fun routes(d: StubData): List<Route> = listOf(
    // home
    Route("GET", "api/home/banners") { d.banners.map(d::banner) },
    Route("GET", "api/home/items") { d.homeItems.map(d::homeItem) },
    Route("GET", "api/home/artists") { d.artists.map(d::artistCard) },
    Route("GET", "api/home/playlists") { d.page(d.playlists.map(d::channelCard), page) },

    // categories
    Route("GET", "api/categories") { d.categories.map(d::categoryCard) },
    Route("GET", "api/categories/{id}") { d.category(d.findCategory(args[0])) },
    Route("GET", "api/categories/{id}/playlists") { d.page(d.playlistsOf(d.findCategory(args[0])).map(d::channelCard), page) },
    Route("GET", "api/categories/{id}/artists") { d.page(d.artistsOf(d.findCategory(args[0])).map(d::artistCard), page) },
    Route("GET", "api/categories/{id}/wish") { me.let { d.wished(it, "categories", d.findCategory(args[0]).id.toString()) } },
    Route("POST", "api/categories/{id}/toggle-wish") { me.let { d.toggle(it, "categories", d.findCategory(args[0]).id.toString()) } },

    // artists
    Route("GET", "api/artists/{id}") { d.artist(d.findArtist(args[0])) },
    Route("GET", "api/artists/{id}/playlists") { d.page(d.playlistsOf(d.findArtist(args[0])).map(d::channelCard), page) },
    Route("GET", "api/artists/{id}/wish") { me.let { d.wished(it, "artists", d.findArtist(args[0]).artistId) } },
    Route("POST", "api/artists/{id}/toggle-wisht") { me.let { d.toggle(it, "artists", d.findArtist(args[0]).artistId) } },

    // playlists: catalogue ones by channel id, the user's own by number
    Route("GET", "api/playlists/{id}") { d.channel(d.findPlaylist(args[0])) },
    Route("GET", "api/playlist/{n}") { d.userChannel(d.userPlaylist(me, args[0])) },
    Route("GET", "api/playlists/{id}/contents") {
        val p = d.findPlaylist(args[0])
        mapOf(
            "contents" to d.queue(p.contents, query["contentId"]).map(d::content),
            "similar" to d.contents.filter { it.id !in p.contents }
                .sortedBy { if (it.category == p.category) 0 else 1 }.map(d::contentCard)
        )
    },
    Route("GET", "api/playlist/{n}/contents") {
        val l = d.userPlaylist(me, args[0])
        val queue = d.queue(l.contents, query["contentId"])
        mapOf(
            "contents" to queue.map(d::content),
            "similar" to (queue.firstOrNull()?.let(d::related) ?: d.contents).filter { it.id !in l.contents }.map(d::contentCard)
        )
    },
    Route("GET", "api/channels/{id}/wish") { me.let { d.wished(it, "channels", d.findPlaylist(args[0]).channelId) } },
    Route("POST", "api/channels/{id}/toggle-wish") { me.let { d.toggle(it, "channels", d.findPlaylist(args[0]).channelId) } },

    // contents
    Route("GET", "api/contents/{id}") { d.content(d.findContent(args[0])) },
    Route("GET", "api/contents/{id}/list") {
        val c = d.findContent(args[0])
        (listOf(c) + d.related(c).take(5)).map(d::content)
    },
    Route("GET", "api/v/{id}/next-recommendation") {
        val related = d.related(d.findContent(args[0]))
        val i = need("nextRecommIndex").toIntOrNull()?.takeIf { it >= 0 } ?: throw Fail(400, "bad nextRecommIndex")
        d.content(related[i % related.size])
    },
    Route("GET", "api/contents/{id}/comments") { d.commentsOn(d.findContent(args[0])) },
    Route("POST", "api/contents/{id}/comment") {
        val u = me
        val c = d.findContent(args[0])
        val text = json().get("commentText")?.takeUnless { it.isJsonNull }?.asString?.trim()
        if (text.isNullOrEmpty()) throw Fail(400, "empty comment")
        d.addComment(u, c, text)
    },
    Route("GET", "api/contents/{id}/wish") { me.let { d.wished(it, "contents", d.findContent(args[0]).id) } },
    Route("POST", "api/contents/{id}/toggle-wish") { me.let { d.toggle(it, "contents", d.findContent(args[0]).id) } },

    // the user's playlists
    Route("GET", "api/user/playlists/contents/{contentId}") {
        val u = me
        val c = d.findContent(args[0])
        d.userPlaylists.filter { it.owner == u.id }.map { d.userPlaylistCard(it, c) }
    },
    Route("POST", "api/playlists/{id}/add-content") {
        val l = d.userPlaylist(me, args[0])
        val c = d.findContent(need("contentId"))
        if (c.id in l.contents) false else l.contents.add(c.id)
    },
    Route("DELETE", "api/playlists/{id}/delete-content") {
        val l = d.userPlaylist(me, args[0])
        l.contents.remove(d.findContent(need("contentId")).id)
    },
    Route("POST", "api/playlist/create-add-content") {
        val u = me
        val c = d.findContent(need("contentId"))
        val title = need("title").trim()
        if (title.length > 30) throw Fail(400, "title too long")
        d.createPlaylist(u, title, c)
        true
    },

    // search
    Route("GET", "api/search/artists") {
        val q = need("q")
        d.page(d.artists.filter { matches(it.name, q) }.map(d::artistCard), page)
    },
    Route("GET", "api/search/playlists") {
        val q = need("q")
        d.page(d.playlists.filter { matches(it.name, q) }.map(d::channelCard), page)
    },
    Route("GET", "api/search/contents") {
        val q = need("q")
        d.page(d.contents.filter { matches(it.title, q) || matches(d.findArtist(it.artist).name, q) }.map(d::contentCard), page)
    },

    // profile
    Route("GET", "api/profile") { d.profile(me) }
)
