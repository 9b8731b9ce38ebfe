package unnamed;

import com.garmevel.collector.system.CpuInfo$$serializer;

public final class CpuInfoSerializerHolder {

    /**
     * Returns the one shared CpuInfo serializer; no instance is created per call.
     */
    public final ObjectSerializer serializer() {
        return CpuInfo$$serializer.INSTANCE;
    }
}
