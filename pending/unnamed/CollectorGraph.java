package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CollectorGraph {
   public final AtChannel atChannel;
   public final SystemCollector systemCollector;
   public final TelephonyCollector telephonyCollector;

   public CollectorGraph(AtChannel atChannel, TelephonyCollector telephonyCollector, SystemCollector systemCollector) {
      super();
      this.atChannel = atChannel;
      this.systemCollector = systemCollector;
      this.telephonyCollector = telephonyCollector;
   }

   @Override
   public final String toString() {
      return "CollectorGraph(atChannel=" + this.atChannel + ", systemCollector=" + this.systemCollector + ", telephonyCollector=" + this.telephonyCollector + ")";
   }

   @Override
   public final int hashCode() {
      // All three fields are dereferenced here, so none may be null.
      return (this.atChannel.hashCode() * 31 + this.systemCollector.hashCode()) * 31 + this.telephonyCollector.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      // atChannel is compared by value, but both collectors are compared by identity. Graphs
      // holding equal yet distinct collectors are therefore unequal.
      return this == other || other instanceof CollectorGraph && Intrinsics.areEqual(this.atChannel, ((CollectorGraph)other).atChannel) && this.systemCollector == ((CollectorGraph)other).systemCollector && this.telephonyCollector == ((CollectorGraph)other).telephonyCollector;
   }
}
