package unnamed;

import kotlin.Lazy;
import com.garmevel.core.database.ConsoleHistoryDao;

public final class ConsoleHistoryRepository {

    /**
     * Built on first access, then shared by every repository instance.
     */
    public static final Lazy DEFAULT_SCOPE = LazyKt__LazyKt.lazy(new FunctionDispatch(25));
    public final ConsoleHistoryDao dao;
    public final ConsoleHistoryStore cache;

    public ConsoleHistoryRepository(ConsoleHistoryDao consoleHistoryDao, ConsoleHistoryStore consoleHistoryStore) {
        this.dao = consoleHistoryDao;
        this.cache = consoleHistoryStore;
    }
}
