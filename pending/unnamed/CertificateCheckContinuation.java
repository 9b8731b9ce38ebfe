/*
 * On resume, stores the result, flags the label and re-enters verifyChain with null arguments and
 * this object; the other fields carry that method's arguments and locals across suspension.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.security.cert.Certificate;

/** Suspension state of {@link ChainVerifier#verifyChain}. */
public final class CertificateCheckContinuation extends ContinuationImpl {
    public ChainVerifier target;
    public Object value;
    public Certificate certificate;
    public Object args;
    public CertificateChain chain;
    public Object rawResult;
    public int label;
    public final ChainVerifier owner;

    public CertificateCheckContinuation(ChainVerifier chainVerifier, ContinuationImpl continuation) {
        super(continuation);
        this.owner = chainVerifier;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.rawResult = result;
        // Setting the sign bit marks this as a resumption, which verifyChain uses to tell it from
        // a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.verifyChain(null, null, null, null, this);
    }
}
