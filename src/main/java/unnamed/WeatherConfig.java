/*
 * Immutable weather settings: an on/off flag, a city name, coordinates and a unit string,
 * serialized by a custom serializer. The no-argument constructor gives the defaults false, empty
 * city, 0.0, 0.0 and "celsius". The masked constructor fills each field whose bit is clear with
 * the same default. equals, hashCode and toString cover all five fields.
 */
package unnamed;

import com.garmevel.api.routes.WeatherConfigSerializer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;

@Serializable(with = WeatherConfigSerializer.class)
public final class WeatherConfig {
    public static final WeatherConfigCompanion Companion = new WeatherConfigCompanion();
    public final boolean enabled;

    public final String city;
    public final double latitude;

    public final double longitude;
    public final String unit;

    public WeatherConfig() {
        this.enabled = false;
        this.city = "";
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.unit = "celsius";
    }

    /**
     * Bit 1 marks enabled as present, 2 city, 4 latitude, 8 longitude and 16 unit; seen 6 keeps
     * the given city and latitude and defaults the rest.
     */
    public WeatherConfig(int seen, boolean enabled, String city, double latitude, double longitude, String unit) {
        if ((seen & 1) == 0) {
            enabled = false;
        }
        this.enabled = enabled;
        if ((seen & 2) == 0) {
            city = "";
        }
        this.city = city;
        if ((seen & 4) == 0) {
            latitude = 0.0d;
        }
        this.latitude = latitude;
        if ((seen & 8) == 0) {
            longitude = 0.0d;
        }
        this.longitude = longitude;
        if ((seen & 16) == 0) {
            unit = "celsius";
        }
        this.unit = unit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WeatherConfig)) {
            return false;
        }
        WeatherConfig weatherConfig = (WeatherConfig) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return this.enabled == weatherConfig.enabled && Intrinsics.areEqual(this.city, weatherConfig.city) && Double.compare(this.latitude, weatherConfig.latitude) == 0 && Double.compare(this.longitude, weatherConfig.longitude) == 0 && Intrinsics.areEqual(this.unit, weatherConfig.unit);
    }

    @Override
    public final int hashCode() {
        // Folds the five field hashes in declaration order with multiplier 31, starting from the
        // hash of enabled and ending by adding the hash of unit.
        return this.unit.hashCode() + (Double.hashCode(this.longitude) + (Double.hashCode(this.latitude) + (this.city.hashCode() + Boolean.hashCode(this.enabled) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("WeatherConfig(enabled=");
        sb.append(this.enabled);
        sb.append(", city=");
        sb.append(this.city);
        sb.append(", latitude=");
        sb.append(this.latitude);
        sb.append(", longitude=");
        sb.append(this.longitude);
        sb.append(", unit=");
        return sb.append(this.unit).append(")").toString();
    }
}
