package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.content.Context;
import android.content.Intent;

import com.garmevel.service.BackendService;

/**
 * The full restart of BackendService; the payload is a Context.
 */
public final class FullRestart implements Function0 {
    public final Object payload;

    public FullRestart(Object payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object payload = this.payload;
        Context context = (Context) payload;
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        AppLog.warn("BackendService", "Full restart requested \u2014 shell + alarm \u53cc\u4fdd\u9669");
        String serviceComponent = applicationContext.getPackageName() + "/com.garmevel.service.BackendService";
        // Detached shell restarts the service after a delay, then the running instance stops itself
        String cmd = "nohup setsid sh -c 'sleep 4; am start-foreground-service --user 0 -f 0x00000020 -n " + serviceComponent + " || am startservice --user 0 -f 0x00000020 -n " + serviceComponent + "' >/dev/null 2>&1 &";
        // The restart shell is launched before stopService. nohup and setsid detach it so
        // it outlives this instance, and sleep 4 delays the restart until after the stop.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MultiTaskCoroutine(cmd, null, 5));
        applicationContext.stopService(new Intent(applicationContext, BackendService.class));
        return Unit.INSTANCE;
    }
}
