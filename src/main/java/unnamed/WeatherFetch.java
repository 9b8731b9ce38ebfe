package unnamed;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The weather statics: the upstream fetch, JSON reads and the weather_config load and patch. */
public final class WeatherFetch {

    /**
     * Returns the response body for both success and error statuses, and returns null when there
     * is no body. Any exception is logged and turned into null, so callers never see a throw.
     */
    public static String fetchUrl(String urlStr) {
        try {
            URLConnection urlConnection = new URL(urlStr).openConnection();
            // The cast only succeeds for http or https URLs. Other schemes throw here, and the
            // outer catch turns that into null.
            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            // The connect attempt and each individual read give up after 8000 ms.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "UFI-AXIS-Core/1.0");
            // HttpURLConnection follows redirects only within the same protocol, so a redirect
            // from http to https is not followed.
            connection.setInstanceFollowRedirects(true);
            try {
                int responseCode = connection.getResponseCode();
                InputStream inputStream;
                // Only the 2xx range counts as success.
                if (200 <= responseCode && responseCode < 300) {
                    inputStream = connection.getInputStream();
                } else {
                    // error responses are read from the error stream
                    inputStream = connection.getErrorStream();
                }
                // The error stream can be null when the server sent no body.
                if (inputStream == null) {
                    return null;
                }
                // try-with-resources closes the reader before the finally block disconnects.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, java.nio.charset.StandardCharsets.UTF_8), 8192)) {
                    return TextStreamsKt.readText(reader);
                }
            } finally {
                // Runs even when reading fails, so the connection is always released.
                connection.disconnect();
            }
        } catch (Exception e) {
            AppLog.warn("WeatherRoutes", "fetchUrl 失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * Expects the key to hold a JSON array and parses its first element as a number. It returns
     * 0.0 when the object is null, the key is missing, the array is empty or the text is not
     * numeric. Example: {"t":[21.5,22]} gives 21.5.
     */
    public static double readDouble(JsonObject jsonObject, String str) {
        if (jsonObject != null) {
            JsonElement value = jsonObject.get(str);
            if (value != null) {
                JsonElement first = CollectionsKt.firstOrNull(JsonElementKt.getJsonArray(value));
                if (first != null) {
                    Double number = StringsKt.toDoubleOrNull(JsonElementKt.getJsonPrimitive(first).getContent());
                    if (number != null) {
                        return number;
                    }
                }
            }
        }
        return 0.0d;
    }

    /**
     * Same lookup as readDouble, but it returns the first element's text. A missing key, an empty
     * array or a JSON null all give "". Example: {"city":["Oslo"]} gives "Oslo".
     */
    public static String readString(JsonObject jsonObject, String str) {
        if (jsonObject != null) {
            JsonElement value = jsonObject.get(str);
            if (value != null) {
                JsonElement first = CollectionsKt.firstOrNull(JsonElementKt.getJsonArray(value));
                if (first != null) {
                    JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(first);
                    String content;
                    if (primitive instanceof JsonNull) {
                        content = null;
                    } else {
                        content = primitive.getContent();
                    }
                    if (content != null) {
                        return content;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Merges the non-null patch fields on top of base by round-tripping through JSON. Example:
     * base {unit:"C",city:"A"} with patch {city:"B",unit:null} gives {unit:"C",city:"B"}. A null
     * in the patch cannot clear a field.
     */
    public static WeatherConfig applyPatch(WeatherConfig base, JsonObject patch) {
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) (Set) patch.entrySet()) {
            // null values in the patch are skipped
            if (!((JsonElement) entry.getValue() instanceof JsonNull)) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Returns the same base instance when the patch carries nothing to apply.
        if (linkedHashMap.isEmpty()) {
            return base;
        }
        Json jsonParser = Json.Default;
        WeatherConfigCompanion companion = WeatherConfig.Companion;
        JsonObject baseObject = JsonElementKt.getJsonObject(jsonParser.encodeToJsonElement((KSerializer) companion.serializer(), base));
        // The merged object is decoded through the WeatherConfig serializer. Nothing here catches
        // a decode failure, so a patch value the serializer rejects throws to the caller.
        return (WeatherConfig) jsonParser.decodeFromJsonElement((KSerializer) companion.serializer(), new JsonObject(MapsKt.plus(baseObject, linkedHashMap)));
    }

    /**
     * A missing preference and stored JSON that cannot be decoded both fall back to a default
     * WeatherConfig, so bad stored data never surfaces as an exception.
     */
    public static WeatherConfig loadConfig(AppConfig appConfig) {
        String string = appConfig.prefs.getString("weather_config", null);
        if (string == null) {
            return new WeatherConfig();
        }
        try {
            return (WeatherConfig) Json.Default.decodeFromString((KSerializer) WeatherConfig.Companion.serializer(), string);
        } catch (Exception e) {
            return new WeatherConfig();
        }
    }

}
