/*
 * Hands out the shared serializer instance for playlist items.
 */
package unnamed;

import com.garmevel.api.media.PlaylistItemSerializer;
import kotlinx.serialization.KSerializer;

public final class PlaylistItemSerializers {
    public final KSerializer serializer() {
        return PlaylistItemSerializer.INSTANCE;
    }
}
