package unnamed

/** The service behind the /api/playlists routes; the group's handlers take it. */
class PlaylistManager
