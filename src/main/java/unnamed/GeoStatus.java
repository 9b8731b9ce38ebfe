package unnamed;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** The /api/geo answer: the stored country, when it was detected, and its source. */
public final class GeoStatus {
    public static final ApiResult geoStatus(GeoPrefs geo, String source) {
        ApiResults results = ApiResults.INSTANCE;
        String country = geo.country();
        Pair countryPair = new Pair("country", country);
        Long detectedAt = geo.store.getLong("geo_detected_at", 0L);
        Pair detectedPair = new Pair("detected_at", detectedAt);
        String resolvedSource = StringsKt.isBlank(geo.country()) ? "unknown" : source;
        return ApiResults.ok(MapsKt.mapOf(countryPair, detectedPair, new Pair("source", resolvedSource)));
    }
}
