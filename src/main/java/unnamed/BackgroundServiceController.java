/*
 * Stores four collaborators of types AppDatabase, DataScheduler, AppConfig and FunctionDispatch,
 * each set once by the constructor and exposed as a public final field.
 */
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

   /**
    * Assigns each argument unchanged with no null checks, so a null passed here stays in its field
    * for good.
    */
   public BackgroundServiceController(AppDatabase database, DataScheduler repository, AppConfig context, FunctionDispatch scheduler) {
      this.database = database;
      this.repository = repository;
      this.context = context;
      this.scheduler = scheduler;
   }


}
