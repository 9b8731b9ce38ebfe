/*
 * A deferred action: invoking it sends key through the module held in owner. The options are
 * rebuilt on each call, so the scheduler and the clock reading reflect the moment of the call, not
 * of construction.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LazyRequest extends Lambda implements Function0 {

    public final ConfigHolder3 owner;
    public final TypeParameter key;
    public final RequestOptions options;
    public final TypeConstructor sessionProvider;
    public final Clock clock;

    public LazyRequest(ConfigHolder3 config, TypeParameter key, RequestOptions options, TypeConstructor sessionProvider, Clock clock) {
        super(0);
        this.owner = config;
        this.key = key;
        this.options = options;
        this.sessionProvider = sessionProvider;
        this.clock = clock;
    }

    @Override
    public final Object invoke() {
        MirrorModule mirror = (MirrorModule) owner.value;
        ContextProvider provider = sessionProvider.getProvider();
        // With no current provider, the scheduler passed into the copy is null.
        TypeBase typeBase = provider != null ? provider.getScheduler() : null;
        // The first copy sets the scheduler from the provider. The second stamps the current clock
        // time onto the result.
        RequestOptions requestOptions = RequestOptions.copy(RequestOptions.copy(options, 0, false, null, typeBase, 31), 0, clock.now(), null, null, 59);
        return mirror.send(key, requestOptions);
    }
}
