/*
 * Applies demand signals for a ResponseSink. Under the sink's lock it checks the demand is
 * positive and adds it to pending, capping the total at Long.MAX_VALUE. It clears the paused flag
 * if set, then resumes outside the lock, either through the content decoder's sink or the owner
 * itself.
 */
package unnamed;

import java.util.function.LongConsumer;

public final class ResponseDemandConsumer implements LongConsumer
{
    public final ResponseSink response;

    public ResponseDemandConsumer(ResponseSink response)
    {
        this.response = response;
    }

    @Override
    public final void accept(long demand)
    {
        ResponseSink owner = this.response;
        // Demand of zero or less is reported as invalid and leaves pending unchanged.
        if (demand <= 0) {
            Errors.throwIllegalArgument(FormBuilder.concat(demand, "Invalid demand "));
            return;
        }
        boolean resume = false;
        synchronized (owner)
        {
            long pending = owner.pending;
            long newPending;
            try {
                newPending = Math.addExact(pending, demand);
            }
            catch (ArithmeticException e) {
                // Saturates instead of wrapping: pending Long.MAX_VALUE - 1 plus demand 5 becomes
                // Long.MAX_VALUE.
                newPending = Long.MAX_VALUE;
            }
            owner.pending = newPending;
            // Only the call that changes paused from true to false sets resume, so concurrent
            // demands give at most one resume per pause.
            if (owner.paused) {
                owner.paused = false;
                resume = true;
            }
            if (ResponseSink.LOGGER.isDebugEnabled())
                ResponseSink.LOGGER.debug("Response demand={}/{}, resume={}", demand, owner.pending, resume);
        }
        // Resuming happens after the lock is released, so sink callbacks never run while the
        // sink's monitor is held.
        if (resume) {
            ContentDecoder decoder = owner.decoder;
            if (decoder != null)
            {
                ResponseSink sink = decoder.sink;
                Logger2 logger = ResponseSink.LOGGER;
                if (logger.isDebugEnabled())
                    logger.debug("Response content resume decoding {} with {}", decoder.source.content, decoder.codec);
                // With a decoder present, its sink is resumed only when nothing is buffered or the
                // decoder reports it is complete; otherwise nothing resumes here.
                if (decoder.buffer == null)
                    sink.resume();
                else if (decoder.isComplete())
                    sink.resume();
            }
            else
                owner.resume();
        }
    }
}
