package unnamed;

import io.ktor.server.routing.Route;
import io.ktor.server.routing.RoutingBuilderKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Installs routes on the given route according to kind. 0 installs the item routes, and any other
 * value installs the rule routes.
 */
public final class ItemRoutes implements Function1 {
    public final int kind;
    public final TaskScheduler service;

    public ItemRoutes(TaskScheduler mirrorModule, int i) {
        this.kind = i;
        this.service = mirrorModule;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        TaskScheduler mirrorModule = this.service;
        Route route = (Route) obj;
        switch (i) {
            case 0:
                // getClass() only forces a NullPointerException on a null route before any routes
                // are registered.
                route.getClass();
                // Both branches register the same path set: list, fetch by id, logs by id, create,
                // update, delete and POST /clear.
                RoutingBuilderKt.get(route, new TaskRuleLogHandler(mirrorModule, null, 0));
                RoutingBuilderKt.get(route, "/{id}", new TaskResultHandler(mirrorModule, null));
                RoutingBuilderKt.get(route, "/{id}/logs", new GetLogsHandler(mirrorModule, null));
                RoutingBuilderKt.post(route, new CreateHandler(mirrorModule, null));
                RoutingBuilderKt.put(route, "/{id}", new UpdateHandler(mirrorModule, null));
                RoutingBuilderKt.delete(route, "/{id}", new TaskRemoveHandler(mirrorModule, null));
                // TaskRuleLogHandler is reused with a different third argument each time: 0 and 1
                // here, and 2, 3 and 4 in the other branch.
                RoutingBuilderKt.post(route, "/clear", new TaskRuleLogHandler(mirrorModule, null, 1));
                return unit;
            default:
                route.getClass();
                RoutingBuilderKt.get(route, new TaskRuleLogHandler(mirrorModule, null, 2));
                RoutingBuilderKt.get(route, "/{id}", new RuleLookupHandler(mirrorModule, null));
                RoutingBuilderKt.get(route, "/{id}/logs", new TaskRuleLogHandler(mirrorModule, null, 3));
                RoutingBuilderKt.post(route, new CreateRuleHandler(mirrorModule, null));
                RoutingBuilderKt.put(route, "/{id}", new UpdateRuleHandler(mirrorModule, null));
                RoutingBuilderKt.delete(route, "/{id}", new DeleteRuleRoute(mirrorModule, null));
                RoutingBuilderKt.post(route, "/clear", new TaskRuleLogHandler(mirrorModule, null, 4));
                return unit;
        }
    }
}
