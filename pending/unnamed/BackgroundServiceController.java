/*
 * Builds the monitor settings from shared preferences. loadConfig reads the JSON string stored
 * under "monitor_preferences", decodes it with the shared json format, and passes the result to
 * applyPreferences. applyPreferences keeps the core fields of its input and replaces the rest with
 * clamped integer preferences and the limit values from ConfigReaders.readLimits.
 * buildMetricRecord is separate from the settings path: it builds a small map with a name, an item
 * count and an estimated size in kilobytes.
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
   public static final Set METRIC_NAMES = SetsKt.setOf(new String[]{"cpu", "memory", "traffic_rx", "traffic_tx", "signal_rsrp", "signal_sinr", "battery", "temperature"});
   /**
    * Allowed history windows in hours, where 168 is one week (7 × 24).
    */
   public static final Set VALID_HOURS = SetsKt.setOf(new Integer[]{1, 6, 24, 168});
   public static final HandlerBoundTask json = JsonFormats.standard;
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

   public static final MonitorSettings loadConfig(BackgroundServiceController bg) {
      SharedPreferences prefs = bg.context.prefs;
      // A missing key returns null here and takes the else branch, so a first run gets defaults
      // with the preference overrides applied.
      String stored = prefs.getString("monitor_preferences", (String)null);
      if (stored != null) {
         try {
            MonitorSettings parsed = bg.applyPreferences((MonitorSettings) bg.json.parse(MonitorSettings.Companion.serializer(), stored));
            return parsed;
         } catch (Exception e) {
            return bg.applyPreferences(new MonitorSettings());
         }
      } else {
         return bg.applyPreferences(new MonitorSettings());
      }
   }

   /**
    * The size is computed in double, so a large count times avgBytesEach does not overflow int. It
    * is rounded to one decimal using Locale.ROOT, which keeps the dot separator that
    * Double.parseDouble needs; for example, 3 items of 500 bytes give 1500/1024 = 1.46…, then
    * "1.5", then 1.5.
    */
   public static final Map buildMetricRecord(BackgroundServiceController bg, String service, int count, int avgBytesEach) {
      return MapsKt.mapOf(new Pair[]{new Pair("name", service), new Pair("count", count), new Pair("size_kb", Double.parseDouble(String.format(Locale.ROOT, "%.1f", Arrays.copyOf(new Object[]{(double)count * (double)avgBytesEach / 1024.0D}, 1))))});
   }

   // Stored interval and threshold preferences are clamped into their allowed ranges
   public final MonitorSettings applyPreferences(MonitorSettings base) {
      // Each value falls back to its default when the key is missing and is then clamped. For
      // example, a stored retention of 0 becomes 1 and 500 becomes 90, and a flush interval of 2
      // becomes 5.
      LimitConfig limits = ConfigReaders.readLimits(this.context);
      SharedPreferences prefs = this.context.prefs;
      int retentionDays = RangesKt.coerceIn(prefs.getInt("monitor_retention_days", 7), 1, 90);
      int flushIntervalSec = RangesKt.coerceIn(prefs.getInt("monitor_flush_interval_sec", 30), 5, 300);
      int alertScanSec = RangesKt.coerceIn(prefs.getInt("monitor_alert_scan_sec", 15), 5, 300);
      int idleIntervalSec = RangesKt.coerceIn(prefs.getInt("monitor_idle_interval_sec", 60), 10, 600);
      int thermalWarnC = RangesKt.coerceIn(prefs.getInt("monitor_thermal_warn_c", 70), 50, 90);
      int thermalCriticalC = RangesKt.coerceIn(prefs.getInt("monitor_thermal_critical_c", 80), 55, 100);
      int thermalPauseSec = RangesKt.coerceIn(prefs.getInt("monitor_thermal_pause_sec", 20), 5, 300);
      int trafficLimitCheckSec = RangesKt.coerceIn(prefs.getInt("monitor_traffic_limit_check_sec", 300), 60, 3600);
      int deviceEventCheckSec = RangesKt.coerceIn(prefs.getInt("monitor_device_event_check_sec", 60), 15, 600);
      // The four limit fields come only from readLimits, never from base, so they always reflect
      // the current limit configuration.
      boolean limitsEnabled = limits.enabled;
      long limitBytes = limits.limitBytes;
      long warnBytes = limits.warnBytes;
      long periodStart = limits.periodStart;
      MonitorSettingsCompanion companion = MonitorSettings.Companion;
      Set metrics = base.metrics;
      int sampleIntervalSec = base.sampleIntervalSec;
      int historyHours = base.historyHours;
      boolean alertsEnabled = base.alertsEnabled;
      float alertThreshold = base.alertThreshold;
      boolean autoStart = base.autoStart;
      // This throws a NullPointerException here if base.metrics is null, before any object is
      // constructed.
      metrics.getClass();
      return new MonitorSettings(metrics, sampleIntervalSec, historyHours, alertsEnabled, alertThreshold, autoStart, retentionDays, flushIntervalSec, alertScanSec, idleIntervalSec, thermalWarnC, thermalCriticalC, thermalPauseSec, trafficLimitCheckSec, deviceEventCheckSec, limitsEnabled, limitBytes, warnBytes, periodStart);
   }
}
