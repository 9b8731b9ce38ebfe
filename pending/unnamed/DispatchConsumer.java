/*
 * Consumer whose kind, fixed at construction, decides what accept does with the value and how it
 * casts target. Kinds 0 and 4 drain the least recently active non-empty slot from an array or a
 * map; 1 records a null result; 2 reports a throwable; 3 appends a history entry; 5 finishes a
 * selector handle; any other kind logs a thread requirement.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class DispatchConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public DispatchConsumer(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void accept(Object object) {
        // remaining stays 0 when a slot has no count, and the drain loop then never decrements it.
        int remaining = 0;
        int selected = -1;
        // Starting at Long.MAX_VALUE lets the first non-empty slot win; the strict comparison
        // keeps the earlier slot on a tie, and selected stays -1 if every slot is empty.
        long oldest = Long.MAX_VALUE;
        switch (this.kind) {
            case 0: {
                SlotGroup slotGroup = (SlotGroup)this.target;
                // The Boolean argument picks the primary slots when true and the secondary ones
                // when false.
                Slot[] slotArray = (Boolean)object ? slotGroup.primarySlots : slotGroup.secondarySlots;
                // Pick the non-empty slot that was active least recently.
                for (int index = 0; index < slotArray.length; index++) {
                    Slot slot = slotArray[index];
                    if (!slot.queue.isEmpty()) {
                        long lastActive = slot.lastActive.get();
                        if (lastActive < oldest) {
                            selected = index;
                            oldest = lastActive;
                        }
                    }
                }
                if (selected >= 0) {
                    Slot slot = slotArray[selected];
                    AtomicInteger count = slot.count;
                    if (count != null) {
                        // With a count, at most that many polls are made: count 3 gives remaining
                        // 2, polling at 2, 1 and 0; count 0 gives -1 and polls nothing.
                        remaining = count.get() - 1;
                    }
                    // Without a count the slot is drained until empty.
                    while (remaining >= 0 && slot.poll() != null) {
                        if (count != null) {
                            remaining--;
                        }
                    }
                }
                return;
            }
            case 1: {
                ResultSink resultSink = (ResultBuffer)this.target;
                // Only a null value is recorded; any other value goes to
                // ExceptionThrowers.throwClassCastEmpty.
                if (object == null) {
                    resultSink.results.add(null);
                } else {
                    ExceptionThrowers.throwClassCastEmpty();
                }
                return;
            }
            case 2: {
                ((Logging)this.target).report((Throwable)object);
                return;
            }
            case 3: {
                ((ArrayList)this.target).add((HistoryEntry)object);
                return;
            }
            case 4: {
                SlotRegistry slotRegistry = (SlotRegistry)this.target;
                ConcurrentHashMap slots = (Boolean)object ? slotRegistry.primarySlots : slotRegistry.secondarySlots;
                for (Map.Entry entry : (Set<Map.Entry>)slots.entrySet()) {
                    Slot slot = (Slot)entry.getValue();
                    if (slot.queue.isEmpty()) {
                        continue;
                    }
                    long lastActive = slot.lastActive.get();
                    if (lastActive < oldest) {
                        selected = (Integer)entry.getKey();
                        oldest = lastActive;
                    }
                }
                if (selected >= 0) {
                    // Unlike kind 0, the chosen slot is removed from the map before draining; if
                    // the key is already gone, remove returns null and nothing is polled.
                    Slot slot = (Slot)slots.remove(Integer.valueOf(selected));
                    if (slot != null) {
                        AtomicInteger count = slot.count;
                        if (count != null) {
                            remaining = count.get() - 1;
                        }
                        while (remaining >= 0 && slot.poll() != null) {
                            if (count != null) {
                                remaining--;
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                al1 failures = (al1)this.target;
                SelectorHandle selectorHandle = (SelectorHandle)object;
                try {
                    // An already finished handle is left alone; a throwable from finish or cleanup
                    // is logged and passed to failures instead of escaping accept.
                    if (!selectorHandle.isFinished()) {
                        selectorHandle.finish();
                        selectorHandle.cleanup();
                    }
                }
                catch (Throwable throwable) {
                    LogHolder.LOG.error("EXCEPTION ", throwable);
                    failures.a(throwable);
                }
                return;
            }
        }
        // Reached for any kind outside 0 to 5: target is a ThreadRequirement and the value a qy2
        // whose e and f fields are logged with the requirement's source.
        Object[] objectArray = new Object[3];
        ThreadRequirement threadRequirement = (ThreadRequirement)this.target;
        qy2 registration = (qy2)object;
        LogSink log = ThreadRequirement.LOG;
        objectArray[0] = registration.e;
        objectArray[1] = registration.f;
        objectArray[2] = threadRequirement.source;
        log.debug("{} requires {} threads from {}", objectArray);
    }
}
