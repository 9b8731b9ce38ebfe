package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import io.ktor.server.routing.Route;
import io.ktor.server.routing.RoutingBuilderKt;

/**
 * The /api/debug-logs registration: case 0 builds the
 * group's node, case 1 its /files node.
 */
public final class DebugLogRoutes implements Function1 {

   public final int caseId;

   public DebugLogRoutes(int caseId) {
      this.caseId = caseId;
   }

   @Override
   public final Object invoke(Object arg) {
      Unit unit = Unit.INSTANCE;
      switch(this.caseId) {
      case 0: {
         Route route = (Route)arg;
         // getClass() here and below throws NullPointerException on a null argument.
         route.getClass();
         RoutingBuilderKt.get(route, new DebugLogHandler(0));
         RoutingBuilderKt.delete(route, new DebugLogHandler(1));
         // The /files routes are built by case 1.
         RoutingBuilderKt.route(route, "/files", new DebugLogRoutes(1));
         return unit;
      }
      case 1: {
         Route route = (Route)arg;
         route.getClass();
         RoutingBuilderKt.get(route, new DebugLogHandler(2));
         RoutingBuilderKt.delete(route, new DebugLogHandler(3));
         RoutingBuilderKt.get(route, "/{name...}", new LogTailRoute());
         return unit;
      }
      }
      return unit;
   }
}
