/*
 * Hands out the shared CpuInfoSerializer instance as a KSerializer.
 */
package unnamed;

import com.garmevel.collector.system.CpuInfoSerializer;
import kotlinx.serialization.KSerializer;

public final class CpuInfoSerializerHolder {

    public final KSerializer serializer() {
        return CpuInfoSerializer.INSTANCE;
    }
}
