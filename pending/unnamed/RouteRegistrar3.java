/*
 * A Function1 whose classId selects one of five behaviours for its stored target. Cases 0, 1, 3
 * and the default treat the argument as a Ktor Route and register GET, POST or PUT handlers on it,
 * each handler built around the target service. Case 2 instead passes the target as a Map and the
 * argument as an Envelope to WebhookDelivery.e, and returns that result. The route cases return
 * Unit. classId and target must agree, because a mismatched pair fails with ClassCastException
 * when invoke casts.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.garmevel.controller.notify.WebhookDelivery;

import io.ktor.server.routing.Route;
import io.ktor.server.routing.RoutingBuilderKt;

import java.util.Map;

public final class RouteRegistrar3 implements Function1 {
    public final int classId;
    public final Object target;

    public RouteRegistrar3(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = this.classId;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                final WeatherService weatherService = (WeatherService) obj2;
                Route route = (Route) obj;
                // getClass here only null-checks the route and throws NullPointerException when it
                // is null.
                route.getClass();
                // This GET has no path, so it is served on the route itself.
                RoutingBuilderKt.get(route, new WeatherRoute(weatherService, null));
                RoutingBuilderKt.get(route, "/search", new WeatherSearchRoute(weatherService, null));
                // GET and PUT on /config are separate handlers, which Ktor tells apart by HTTP
                // method.
                RoutingBuilderKt.get(route, "/config", new ServiceExceptionHandler(weatherService, null, 15));
                RoutingBuilderKt.put(route, "/config", new WeatherConfigRoute(weatherService, null));
                return unit;
            case 1:
                MirrorModule mirrorModule = (MirrorModule) obj2;
                Route route2 = (Route) obj;
                route2.getClass();
                // The three RouteResponder instances differ only in their last argument, 0 to 2,
                // one for each path.
                RoutingBuilderKt.post(route2, "/check", new RouteResponder(mirrorModule, null, 0));
                RoutingBuilderKt.get(route2, "/status", new RouteResponder(mirrorModule, null, 1));
                RoutingBuilderKt.get(route2, "/version", new RouteResponder(mirrorModule, null, 2));
                RoutingBuilderKt.post(route2, "/update", new UpdateRoute(mirrorModule, null));
                RoutingBuilderKt.post(route2, "/rollback", new RollbackRoute(mirrorModule, null));
                RoutingBuilderKt.post(route2, "/clear", new ClearRoute(mirrorModule, null));
                return unit;
            case 2:
                // The only case that registers no routes. It returns whatever WebhookDelivery.e
                // returns instead of Unit.
                return WebhookDelivery.e((Map) obj2, (Envelope) obj);
            case 3:
                WebhookRoutes webhookRoutes = (WebhookRoutes) obj2;
                Route route3 = (Route) obj;
                route3.getClass();
                RoutingBuilderKt.get(route3, "/config", new ServiceExceptionHandler(webhookRoutes, null, 16));
                RoutingBuilderKt.put(route3, "/config", new WebhookConfigSaveHandler(webhookRoutes, null));
                RoutingBuilderKt.post(route3, "/test", new WebhookTestHandler(webhookRoutes, null));
                return unit;
            // Any classId other than 0 to 3 lands here, so the target is cast to WifiConfigRoutes.
            default:
                WifiConfigRoutes wifiConfigRoutes = (WifiConfigRoutes) obj2;
                Route route4 = (Route) obj;
                route4.getClass();
                RoutingBuilderKt.post(route4, "/enable", new EnabledStatusRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/ssid", new WifiConnectRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/password", new WifiPasswordRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/config", new DeviceRouteCoroutine(wifiConfigRoutes, null, 1));
                RoutingBuilderKt.post(route4, "/power", new WifiPowerLevelHandler(wifiConfigRoutes, null));
                RoutingBuilderKt.get(route4, "/settings", new SnapshotRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.get(route4, "/module-info", new ServiceExceptionHandler(wifiConfigRoutes, null, 17));
                RoutingBuilderKt.get(route4, "/qrcode", new QrCodeRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/sleep", new SleepTimeRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/band", new BandRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.get(route4, "/clients", new DeviceConfigHandler(wifiConfigRoutes, null));
                RoutingBuilderKt.get(route4, "/acl", new AccessListRoute(wifiConfigRoutes, null));
                // /acl itself is GET only, while its block, unblock and clear sub-paths are POST
                // only.
                RoutingBuilderKt.post(route4, "/acl/block", new AccessBlockRoute(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/acl/unblock", new WhitelistRemoveHandler(wifiConfigRoutes, null));
                RoutingBuilderKt.post(route4, "/acl/clear", new AccessListRoute2(wifiConfigRoutes, null));
                return unit;
        }
    }
}
