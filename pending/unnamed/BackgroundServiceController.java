package unnamed;

import kotlin.collections.SetsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import android.content.SharedPreferences;

import com.garmevel.core.database.AppDatabase;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class BackgroundServiceController {
   public final AppDatabase database;
   public final DataScheduler repository;
   public final AppConfig context;
   public final FunctionDispatch scheduler;

   public BackgroundServiceController(AppDatabase database, DataScheduler repository, AppConfig context, FunctionDispatch scheduler) {
      this.database = database;
      this.repository = repository;
      this.context = context;
      this.scheduler = scheduler;
   }

   public static final Map buildMetricRecord(BackgroundServiceController bg, String service, int count, int avgBytesEach) {
      // size_kb is count × avgBytesEach / 1024, rounded to one decimal. For example, 10 × 512
      // gives 5.0. The math is done in double, so a large product cannot overflow int. Locale.ROOT
      // keeps '.' as the separator, so parseDouble accepts the text.
      return MapsKt.mapOf(new Pair[]{new Pair("name", service), new Pair("count", count), new Pair("size_kb", Double.parseDouble(String.format(Locale.ROOT, "%.1f", Arrays.copyOf(new Object[]{(double)count * (double)avgBytesEach / 1024.0D}, 1))))});
   }

}
