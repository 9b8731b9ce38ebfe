/*
 * Builds a Ktor routing block that mounts seven endpoints on the given Route, all sharing one
 * TaskScheduler. The kind passed at construction picks which of two handler sets is mounted; both
 * sets use the same path layout: root GET and POST, /{id} GET, PUT and DELETE, /{id}/logs GET, and
 * POST /clear.
 */
package unnamed;

import io.ktor.server.routing.Route;
import io.ktor.server.routing.RoutingBuilderKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ItemRoutes implements Function1 {
    /**
     * Zero mounts the first handler set; every other value, negatives included, falls to the
     * default set.
     */
    public final int kind;
    public final TaskScheduler service;

    public ItemRoutes(TaskScheduler scheduler, int i) {
        this.kind = i;
        this.service = scheduler;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        TaskScheduler scheduler = this.service;
        Route route = (Route) obj;
        switch (i) {
            case 0:
                // Acts as a null check, so a null Route throws NullPointerException before any
                // endpoint is added.
                route.getClass();
                // The third argument (0 to 4 across both sets) selects the behaviour of each
                // TaskRuleLogHandler instance.
                RoutingBuilderKt.get(route, new TaskRuleLogHandler(scheduler, null, 0));
                RoutingBuilderKt.get(route, "/{id}", new TaskResultHandler(scheduler, null));
                RoutingBuilderKt.get(route, "/{id}/logs", new GetLogsHandler(scheduler, null));
                RoutingBuilderKt.post(route, new CreateHandler(scheduler, null));
                RoutingBuilderKt.put(route, "/{id}", new UpdateHandler(scheduler, null));
                RoutingBuilderKt.delete(route, "/{id}", new TaskRemoveHandler(scheduler, null));
                RoutingBuilderKt.post(route, "/clear", new TaskRuleLogHandler(scheduler, null, 1));
                // Unit is returned to meet the Function1 contract of a Kotlin lambda.
                return unit;
            default:
                route.getClass();
                RoutingBuilderKt.get(route, new TaskRuleLogHandler(scheduler, null, 2));
                RoutingBuilderKt.get(route, "/{id}", new RuleLookupHandler(scheduler, null));
                RoutingBuilderKt.get(route, "/{id}/logs", new TaskRuleLogHandler(scheduler, null, 3));
                RoutingBuilderKt.post(route, new CreateRuleHandler(scheduler, null));
                RoutingBuilderKt.put(route, "/{id}", new UpdateRuleHandler(scheduler, null));
                RoutingBuilderKt.delete(route, "/{id}", new DeleteRuleRoute(scheduler, null));
                RoutingBuilderKt.post(route, "/clear", new TaskRuleLogHandler(scheduler, null, 4));
                return unit;
        }
    }
}
