package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Creates a playlist from a name: DeferredTask2's kind 3, run by PlaylistStore.runTask.
 */
public final class PlaylistCreateTask implements Function0 {

    public final Object receiver;

    public final Object argument;

    @Override
    public final Object invoke() {
        PlaylistStore store = (PlaylistStore) receiver;
        // The name is trimmed and cut to 64 characters first, so the blank and duplicate
        // checks use the stored form.
        String name = StringsKt.take(StringsKt.trim((String) argument).toString(), 64);
        LinkedHashMap playlists = (LinkedHashMap) store.playlists;
        ResultPair outcome;
        // Checks run in this order: blank name, then duplicate name, then the count limit.
        // Only the first failure is reported.
        if (name.length() == 0) {
            PlaylistError error = PlaylistError.BLANK_NAME;
            PlaylistFailure failure = new PlaylistFailure(error);
            Boolean created = Boolean.FALSE;
            outcome = new ResultPair(failure, created);
        } else if (store.nameExists(name, null)) {
            PlaylistError error = PlaylistError.DUPLICATE_NAME;
            PlaylistFailure failure = new PlaylistFailure(error);
            Boolean created = Boolean.FALSE;
            outcome = new ResultPair(failure, created);
        } else if (playlists.size() >= 100) {
            PlaylistError error = PlaylistError.LIMIT_REACHED;
            PlaylistFailure failure = new PlaylistFailure(error);
            Boolean created = Boolean.FALSE;
            outcome = new ResultPair(failure, created);
        } else {
            Object companion = Playlist.Companion;
            String uuid = UUID.randomUUID().toString();
            // The id is the first 8 characters of a random UUID. It is also the map key.
            String id = StringsKt.take(uuid, 8);
            EmptyItemList songs = EmptyItemList.INSTANCE;
            long createdAt = System.currentTimeMillis();
            long updatedAt = System.currentTimeMillis();
            Playlist playlist = new Playlist(id, name, songs, createdAt, updatedAt);
            playlists.put(id, playlist);
            AppLog.info("PlaylistStore", "歌单已创建: " + name + " (" + id + ")");
            PlaylistCreated success = new PlaylistCreated(playlist);
            Boolean created = Boolean.TRUE;
            outcome = new ResultPair(success, created);
        }
        return outcome;
    }

    public PlaylistCreateTask(Object receiver, Object argument) {
        this.receiver = receiver;
        this.argument = argument;
    }
}
