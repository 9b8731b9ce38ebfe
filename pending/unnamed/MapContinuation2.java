/*
 * Resumption frame for SignalMapper.mapSuspend, with fields for a Map and a long beside the result
 * and state.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.Map;

public final class MapContinuation2 extends ContinuationImpl {
    public Map L$0;
    public long J$0;
    public Object result;
    public int state;
    public final SignalMapper this$0;

    public MapContinuation2(SignalMapper signalMapper, ContinuationImpl continuation2) {
        super(continuation2);
        this.this$0 = signalMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells mapSuspend that this is a resume, so it reuses this frame; the first
        // argument is passed as null.
        this.state |= Integer.MIN_VALUE;
        return this.this$0.mapSuspend(null, this);
    }
}
