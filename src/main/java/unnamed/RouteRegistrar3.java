/*
 * Applied to a Ktor Route, invoke adds GET, POST or PUT handlers under relative paths for one
 * service area: weather, web update, webhook config or Wi-Fi settings. Group 2 adds nothing. The
 * constructor stores the service object and a group number, and invoke casts both for that branch.
 * Every handler in a branch closes over the same target, so all requests in that group share that
 * service's state.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import io.ktor.server.routing.Route;
import io.ktor.server.routing.RoutingBuilderKt;

import java.util.Map;

/**
 * One invoke serves five route groups. group picks the branch, and target must be the type that
 * branch casts to, or a ClassCastException follows.
 */
public final class RouteRegistrar3 implements Function1 {
    /**
     * Selects the branch in invoke. Values 0 to 3 have their own case, and every other value lands
     * in default.
     */
    public final int group;
    /**
     * The service that every handler in the chosen branch closes over. It is cast once per invoke,
     * not once per request.
     */
    public final Object target;

    public RouteRegistrar3(Object obj, int i) {
        this.group = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = this.group;
        // Any group other than 0 to 3 falls through to the WifiConfigRoutes branch, so a new
        // group needs its own case before default.
        switch (i) {
            case 0:
                final WeatherService weatherService = (WeatherService) target;
                Route route = (Route) obj;
                // Dereferences the route so that a null argument throws NullPointerException
                // before any handler is registered.
                route.getClass();
                // With no path argument, this handler answers on the route's own path, alongside
                // the /search and /config children.
                RoutingBuilderKt.get(route, (c, u, k) -> new WeatherRoute(weatherService).handle(c, k));
                RoutingBuilderKt.get(route, "/search", (c, u, k) -> new WeatherSearchRoute(weatherService).handle(c, k));
                // Reads the stored config on each request and converts it to JSON. The cast
                // requires the converted result to be a JSON object.
                RoutingBuilderKt.get(route, "/config", (c, u, k) -> RequestHelpersKt.respondJson(c.getContext(), (kotlinx.serialization.json.JsonObject) ResponseFactory.toJsonElement(WeatherFetch.loadConfig(weatherService.getConfig())), k));
                RoutingBuilderKt.put(route, "/config", (c, u, k) -> WeatherConfigRouteKt.WeatherConfigRoute(c, weatherService, k));
                return unit;
            case 1:
                WebAuthService webUpdate = (WebAuthService) target;
                Route route2 = (Route) obj;
                route2.getClass();
                // RouteResponder takes an index per path (0, 1 and 2), and a fresh one is built
                // around the same webUpdate for every request.
                RoutingBuilderKt.post(route2, "/check", (c, u, k) -> new RouteResponder(webUpdate, 0).invoke(c, k));
                RoutingBuilderKt.get(route2, "/status", (c, u, k) -> new RouteResponder(webUpdate, 1).invoke(c, k));
                RoutingBuilderKt.get(route2, "/version", (c, u, k) -> new RouteResponder(webUpdate, 2).invoke(c, k));
                RoutingBuilderKt.post(route2, "/update", (c, u, k) -> new UpdateRoute(webUpdate).invoke(c, k));
                RoutingBuilderKt.post(route2, "/rollback", (c, u, k) -> new RollbackRoute(webUpdate).invoke(c, k));
                RoutingBuilderKt.post(route2, "/clear", (c, u, k) -> new ClearRoute(webUpdate).invoke(c, k));
                return unit;
            case 2:
                // This is the only branch that registers nothing. The webhook delivery is
                // WebhookNotifier.deliver, a suspend call, so nothing is built with this id.
                return unit;
            case 3:
                WebhookNotifier webhook = (WebhookNotifier) target;
                Route route3 = (Route) obj;
                route3.getClass();
                // Loads the store on every GET, so a config saved by PUT /config shows up on the
                // next read without re-registering.
                RoutingBuilderKt.get(route3, "/config", (c, u, k) -> RequestHelpersKt.respondJson(c.getContext(), webhook.toMap(webhook.getStore().load()), k));
                RoutingBuilderKt.put(route3, "/config", (c, u, k) -> new WebhookConfigSaveHandler(webhook).invoke(c, k));
                RoutingBuilderKt.post(route3, "/test", (c, u, k) -> new WebhookTestHandler(webhook).invoke(c, k));
                return unit;
            default:
                WifiConfigRoutes wifiConfigRoutes = (WifiConfigRoutes) target;
                Route route4 = (Route) obj;
                route4.getClass();
                // Unlike the lambda handlers, this handler object is created once at registration
                // and reused for every request, so any state it holds outlives a single call. The
                // same holds for the other instances passed directly below.
                RoutingBuilderKt.post(route4, "/enable", new EnabledStatusRoute(wifiConfigRoutes));
                RoutingBuilderKt.post(route4, "/ssid", (c, u, k) -> WifiConnectRouteKt.connectRoute(wifiConfigRoutes, c, k));
                RoutingBuilderKt.post(route4, "/password", (c, u, k) -> WifiPasswordRouteKt.wifiPasswordRoute(c, wifiConfigRoutes, k));
                RoutingBuilderKt.post(route4, "/config", (c, u, k) -> WifiConfigRouteKt.wifiConfigRoute(c, wifiConfigRoutes, k));
                RoutingBuilderKt.post(route4, "/power", (c, u, k) -> new WifiPowerLevelHandler(wifiConfigRoutes).handle(c, k));
                RoutingBuilderKt.get(route4, "/settings", new SnapshotRoute(wifiConfigRoutes));
                RoutingBuilderKt.get(route4, "/module-info", (c, u, k) -> wifiConfigRoutes.respondModuleInfo(c.getContext(), k));
                RoutingBuilderKt.get(route4, "/qrcode", new QrCodeRoute(wifiConfigRoutes));
                RoutingBuilderKt.post(route4, "/sleep", (c, u, k) -> new SleepTimeRoute(wifiConfigRoutes).invoke(c, k));
                RoutingBuilderKt.post(route4, "/band", new BandRoute(wifiConfigRoutes));
                // The only handler in this class that is also given the lambda's second argument,
                // not just the call and the continuation.
                RoutingBuilderKt.get(route4, "/clients", (c, u, k) -> new DeviceConfigHandler(wifiConfigRoutes).invoke(c, u, k));
                RoutingBuilderKt.get(route4, "/acl", new AccessListRoute(wifiConfigRoutes));
                RoutingBuilderKt.post(route4, "/acl/block", new AccessBlockRoute(wifiConfigRoutes));
                RoutingBuilderKt.post(route4, "/acl/unblock", (c, u, k) -> BlacklistRemoveHandlerKt.handleBlacklistRemove(c, wifiConfigRoutes, k));
                RoutingBuilderKt.post(route4, "/acl/clear", (c, u, k) -> AccessListRoute2Kt.AccessListRoute2(c, wifiConfigRoutes, k));
                return unit;
        }
    }
}
