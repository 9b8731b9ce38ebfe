package unnamed;

import com.garmevel.api.media.PlaylistItem$$serializer;

public final class PlaylistItemSerializers {
    /**
     * Returns the shared serializer instance rather than creating one per call.
     */
    public final TypeSerializer serializer() {
        return PlaylistItem$$serializer.INSTANCE;
    }
}
