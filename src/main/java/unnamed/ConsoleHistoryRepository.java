/*
 * Pairs the console history DAO with its store and shares one Json across all instances.
 * LazyKt.lazy builds that Json from Json.Default's settings on the first getJson call, not at
 * class load. Its default synchronized mode means concurrent first calls still build it only once.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import com.garmevel.core.database.ConsoleHistoryDao;

public final class ConsoleHistoryRepository {

    public static final Lazy DEFAULT_SCOPE = LazyKt.lazy(() -> JsonKt.Json(Json.Default, builder -> {
        builder.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    }));
    public final ConsoleHistoryDao dao;
    public final ConsoleHistoryStore cache;

    public ConsoleHistoryRepository(ConsoleHistoryDao consoleHistoryDao, ConsoleHistoryStore consoleHistoryStore) {
        this.dao = consoleHistoryDao;
        this.cache = consoleHistoryStore;
    }

    /** The JSON that import bodies are decoded with; unknown keys are skipped. */
    public static Json getJson() {
        return (Json) DEFAULT_SCOPE.getValue();
    }
}
