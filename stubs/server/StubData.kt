// Stand-in for the app's backend server, for tests and the local start: the catalogue read from
// catalog.json, the state that requests build up (users, wishes, comments, user playlists) and the
// JSON shapes (by the field names of the app's Gson models) that the endpoints answer with.
package stubserver

import com.google.gson.Gson
import java.io.File
import java.time.Instant

class Category(val id: Int, val title: String, val description: String?)
class Artist(val id: Long, val artistId: String, val name: String, val about: String?)
class Content(
    val id: String, val cid: Long, val title: String, val artist: String, val category: Int,
    val about: String?, val views: Long, val prettyTime: String
)
class Playlist(val id: Long, val channelId: String, val name: String, val category: Int, val contents: List<String>)
class Banner(val id: Long, val title: String, val altName: String?, val target: String)
class Row(val id: Long, val name: String, val playlist: String?, val category: Int?)
class User(val id: String, val phone: String, val name: String)
class Comment(val content: String, val user: String, val text: String, val time: String)
class UserPlaylist(val id: Long, val owner: String, val title: String, val contents: MutableList<String>)

private class Catalogue(
    val categories: List<Category>, val artists: List<Artist>, val contents: List<Content>,
    val playlists: List<Playlist>, val banners: List<Banner>, val homeItems: List<Row>,
    val users: List<User>, val comments: List<Comment>
)

/** An error answer: the HTTP status and a JSON body {message, ...extra}. */
class Fail(val status: Int, message: String, val extra: Map<String, Any?> = emptyMap()) : RuntimeException(message)

fun notFound(what: String): Nothing = throw Fail(404, "$what not found")

class StubData(file: File, private val base: () -> String) {
    private val cat = Gson().fromJson(file.readText(), Catalogue::class.java)
    val categories = cat.categories
    val artists = cat.artists
    val contents = cat.contents
    val playlists = cat.playlists
    val banners = cat.banners
    val homeItems = cat.homeItems
    val users = LinkedHashMap<String, User>().apply { cat.users.forEach { put(it.phone, it) } }
    val comments = cat.comments.toMutableList()
    val userPlaylists = mutableListOf<UserPlaylist>()
    /** "kind/id" -> ids of the users who wished it; kind is contents, channels, categories or artists. */
    private val wishes = HashMap<String, MutableSet<String>>()

    // ---- lookups (404 when missing)
    fun findCategory(id: String) = categories.find { it.id.toString() == id } ?: notFound("category $id")
    fun findArtist(id: String) = artists.find { it.artistId == id } ?: notFound("artist $id")
    fun findContent(id: String) = contents.find { it.id == id } ?: notFound("content $id")
    fun findPlaylist(id: String) = playlists.find { it.channelId == id } ?: notFound("playlist $id")
    fun userPlaylist(u: User, id: String) =
        userPlaylists.find { it.id.toString() == id && it.owner == u.id } ?: notFound("playlist $id")
    fun userById(id: String) = users.values.find { it.id == id }

    fun userFor(phone: String) = users.getOrPut(phone) {
        User("u${users.size + 1}", phone, "کاربر ${phone.takeLast(4)}")
    }

    // ---- computed relations
    fun contentsOf(a: Artist) = contents.filter { it.artist == a.artistId }
    fun playlistsOf(a: Artist) = playlists.filter { p -> p.contents.any { findContent(it).artist == a.artistId } }
    fun playlistsOf(c: Category) = playlists.filter { it.category == c.id }
    fun artistsOf(c: Category) = artists.filter { a -> contents.any { it.artist == a.artistId && it.category == c.id } }

    /** Other contents, nearest first: same artist, then same category, then the rest. */
    fun related(c: Content) = contents.filter { it !== c }
        .sortedBy { if (it.artist == c.artist) 0 else if (it.category == c.category) 1 else 2 }

    /** The playlist's contents starting at [start] (wrapping round); an outside [start] goes first. */
    fun queue(ids: List<String>, start: String?): List<Content> {
        val all = ids.map(::findContent)
        if (start == null) return all
        val first = findContent(start)
        val i = all.indexOf(first)
        return if (i < 0) listOf(first) + all else all.drop(i) + all.take(i)
    }

    // ---- wishes
    fun wished(u: User, kind: String, id: String) = wishes["$kind/$id"]?.contains(u.id) == true
    fun toggle(u: User, kind: String, id: String): Boolean {
        val set = wishes.getOrPut("$kind/$id") { LinkedHashSet() }
        return if (set.remove(u.id)) false else set.add(u.id)
    }
    private fun followers(kind: String, id: String) = wishes["$kind/$id"]?.size ?: 0

    // ---- comments
    fun commentsOn(c: Content) = comments.filter { it.content == c.id }.map(::comment)
    fun addComment(u: User, c: Content, text: String): Map<String, Any?> {
        val added = Comment(c.id, u.id, text, Instant.now().toString())
        comments += added
        return comment(added)
    }

    fun createPlaylist(u: User, title: String, first: Content): UserPlaylist =
        UserPlaylist(1001L + userPlaylists.size, u.id, title, mutableListOf(first.id)).also { userPlaylists += it }

    // ---- JSON shapes
    fun img(name: String) = "${base()}img/$name.png"

    fun page(items: List<Any?>, page: Int, size: Int = 10) = mapOf(
        "content" to items.drop(page.coerceAtLeast(0) * size).take(size),
        "totalPages" to (items.size + size - 1) / size,
        "totalElements" to items.size,
        "size" to size,
        "number" to page
    )

    fun media(c: Content) = mapOf(
        "id" to c.cid, "uploadId" to "upload-${c.id}", "processed" to true, "duration" to 4,
        "accessUrl" to "${base()}media/master.m3u8", "thumbnailUrl" to img("content-${c.id}"),
        "linkType" to "HLS", "internal" to true, "contentId" to c.id, "contentUrl" to "${base()}v/${c.id}"
    )

    fun artistCard(a: Artist) = mapOf("id" to a.id, "name" to a.name, "artistId" to a.artistId, "poster" to img("artist-${a.artistId}"))

    fun contentCard(c: Content) = mapOf(
        "id" to c.id, "title" to c.title, "poster" to img("content-${c.id}"), "appUrl" to c.id,
        "director" to artistCard(findArtist(c.artist)), "prettyTime" to c.prettyTime, "numOfView" to c.views,
        "videoMedia" to media(c)
    )

    fun content(c: Content) = mapOf(
        "id" to c.id, "cid" to c.cid, "title" to c.title, "poster" to img("content-${c.id}"),
        "director" to artistCard(findArtist(c.artist)), "videoMedia" to media(c), "about" to c.about,
        "prettyTime" to c.prettyTime, "numOfView" to c.views
    )

    fun channelCard(p: Playlist) = mapOf(
        "playlistId" to p.channelId, "id" to p.id, "name" to p.name, "poster" to img("playlist-${p.channelId}"),
        "url" to "/playlists/${p.channelId}", "fullAddressUrl" to "${base()}playlists/${p.channelId}"
    )

    fun channel(p: Playlist) = mapOf(
        "id" to p.id, "name" to p.name, "url" to "/playlists/${p.channelId}", "contentNumber" to p.contents.size,
        "channelId" to p.channelId, "poster" to img("playlist-${p.channelId}"),
        "contents" to p.contents.map { contentCard(findContent(it)) }, "duration" to 4L * p.contents.size,
        "nFollowers" to followers("channels", p.channelId),
        "nViews" to p.contents.sumOf { findContent(it).views }, "userPlaylist" to false
    )

    private fun userPoster(l: UserPlaylist) = l.contents.firstOrNull()?.let { img("content-$it") } ?: img("list-${l.id}")

    fun userChannelCard(l: UserPlaylist) = mapOf(
        "playlistId" to l.id.toString(), "id" to l.id, "name" to l.title, "poster" to userPoster(l),
        "url" to "/playlists/${l.id}", "fullAddressUrl" to "${base()}playlists/${l.id}"
    )

    fun userChannel(l: UserPlaylist) = mapOf(
        "id" to l.id, "name" to l.title, "url" to "/playlists/${l.id}", "contentNumber" to l.contents.size,
        "channelId" to l.id.toString(), "poster" to userPoster(l),
        "contents" to l.contents.map { contentCard(findContent(it)) }, "duration" to 4L * l.contents.size,
        "nFollowers" to 0,
        "nViews" to l.contents.sumOf { findContent(it).views }, "userPlaylist" to true
    )

    fun userPlaylistCard(l: UserPlaylist, c: Content) = mapOf(
        "playlist" to mapOf("id" to l.id, "title" to l.title, "poster" to userPoster(l)),
        "included" to (c.id in l.contents)
    )

    fun categoryCard(c: Category) = mapOf(
        "id" to c.id, "title" to c.title, "iconUrl" to img("category-${c.id}"), "url" to "/categories/${c.id}"
    )

    fun category(c: Category) = mapOf(
        "id" to c.id, "title" to c.title, "displayOrder" to categories.indexOf(c) + 1, "description" to c.description,
        "bannerUrl" to img("category-banner-${c.id}"), "iconUrl" to img("category-${c.id}"),
        "bestContents" to playlistsOf(c).firstOrNull()?.let(::channel),
        "nFollowers" to followers("categories", c.id.toString()),
        "banners" to banners.filter { inCategory(it.target, c) }.map(::banner)
    )

    /** Whether a banner's target (/v/, /playlists/, /categories/ or /artists/ url) lies in [c]. */
    private fun inCategory(target: String, c: Category): Boolean {
        val id = target.substringAfterLast('/')
        return when (target.substringBeforeLast('/')) {
            "/v" -> contents.any { it.id == id && it.category == c.id }
            "/playlists" -> playlists.any { it.channelId == id && it.category == c.id }
            "/categories" -> id == c.id.toString()
            "/artists" -> artistsOf(c).any { it.artistId == id }
            else -> false
        }
    }

    fun banner(b: Banner) = mapOf(
        "id" to b.id, "title" to b.title, "altName" to b.altName, "targetUrl" to b.target,
        "bannerImage" to img("banner-${b.id}"), "active" to true, "type" to "IMAGE"
    )

    fun homeItem(r: Row): Map<String, Any?> {
        val p = r.playlist?.let(::findPlaylist)
        val items = p?.contents?.map(::findContent) ?: contents.filter { it.category == r.category }
        return mapOf(
            "id" to r.id, "name" to r.name, "contents" to items.map(::contentCard),
            "url" to if (p != null) "/playlists/${p.channelId}" else "/categories/${r.category}"
        )
    }

    fun artist(a: Artist) = mapOf(
        "id" to a.id, "artistId" to a.artistId, "name" to a.name, "about" to a.about, "poster" to img("artist-${a.artistId}"),
        "movies" to contentsOf(a).map(::contentCard), "bestContents" to playlistsOf(a).firstOrNull()?.let(::channel),
        "nFollowers" to followers("artists", a.artistId)
    )

    private fun comment(c: Comment): Map<String, Any?> {
        val u = userById(c.user)
        return mapOf(
            "publishedTime" to c.time, "userAvatar" to img("user-${c.user}"),
            "countComment" to comments.count { it.content == c.content }, "userName" to (u?.name ?: c.user),
            "commentText" to c.text, "userUrl" to "/users/${c.user}"
        )
    }

    fun profile(u: User) = mapOf(
        "user" to mapOf("id" to u.id, "title" to u.name, "imageProfile" to img("user-${u.id}")),
        "contents" to contents.filter { wished(u, "contents", it.id) }.map(::contentCard),
        "channels" to playlists.filter { wished(u, "channels", it.channelId) }.map(::channelCard),
        "categories" to categories.filter { wished(u, "categories", it.id.toString()) }.map(::categoryCard),
        "artists" to artists.filter { wished(u, "artists", it.artistId) }.map(::artistCard),
        "playlists" to userPlaylists.filter { it.owner == u.id }.map(::userChannelCard),
        "contentPageNumber" to 0, "channelPageNumber" to 0, "categoryPageNumber" to 0, "artistPageNumber" to 0
    )
}
