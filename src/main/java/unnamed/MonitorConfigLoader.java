package unnamed;

import kotlin.collections.SetsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlinx.serialization.json.Json;
import android.content.SharedPreferences;

import com.garmevel.core.database.AppDatabase;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The monitor settings and the history database that /api/monitor reads; the
 * collection switch stays in BackgroundServiceController.
 */
public final class MonitorConfigLoader {
   public static final Set<String> METRIC_NAMES = SetsKt.setOf(new String[]{"cpu", "memory", "traffic_rx", "traffic_tx", "signal_rsrp", "signal_sinr", "battery", "temperature"});
   /**
    * Allowed history windows in hours; 168 is one week (7 × 24).
    */
   public static final Set<Integer> VALID_HOURS = SetsKt.setOf(new Integer[]{1, 6, 24, 168});
   public static final Json json = ConfigHolder2.DEFAULT_CONFIG;
   public final Json requestJson = json;
   public final AppDatabase database;
   public final AppConfig context;

   public MonitorConfigLoader(AppDatabase database, AppConfig context) {
      this.database = database;
      this.context = context;
   }

   /**
    * Saved JSON is read from "monitor_preferences". Any parse failure falls back to defaults, and
    * both paths still overlay the current preferences.
    */
   public static final MonitorPreferences loadConfig(MonitorConfigLoader bg) {
      SharedPreferences prefs = bg.context.prefs;
      String stored = prefs.getString("monitor_preferences", (String)null);
      if (stored != null) {
         try {
            MonitorPreferences parsed = bg.applyPreferences((MonitorPreferences) bg.json.decodeFromString(MonitorPreferences.Companion.serializer(), stored));
            return parsed;
         } catch (Exception e) {
            return bg.applyPreferences(new MonitorPreferences());
         }
      } else {
         return bg.applyPreferences(new MonitorPreferences());
      }
   }

   public final Map<String, Object> buildMetricRecord(String service, int count, int avgBytesEach) {
      // size_kb is count × avgBytesEach / 1024, rounded to one decimal. For example, 10 × 512
      // gives 5.0. The math is done in double, so a large product cannot overflow int. Locale.ROOT
      // keeps '.' as the separator, so parseDouble accepts the text.
      return MapsKt.mapOf(new Pair[]{new Pair("name", service), new Pair("count", count), new Pair("size_kb", Double.parseDouble(String.format(Locale.ROOT, "%.1f", Arrays.copyOf(new Object[]{(double)count * (double)avgBytesEach / 1024.0D}, 1))))});
   }

   // Stored interval and threshold preferences are clamped into their allowed ranges
   public final MonitorPreferences applyPreferences(MonitorPreferences base) {
      LimitConfig limits = ConfigReaders.readLimits(this.context);
      SharedPreferences prefs = this.context.prefs;
      // An out-of-range stored value is pulled to the nearest bound, for example 0 days becomes 1
      // and 120 becomes 90.
      int retentionDays = RangesKt.coerceIn(prefs.getInt("monitor_retention_days", 7), 1, 90);
      int flushIntervalSec = RangesKt.coerceIn(prefs.getInt("monitor_flush_interval_sec", 30), 5, 300);
      int alertScanSec = RangesKt.coerceIn(prefs.getInt("monitor_alert_scan_sec", 15), 5, 300);
      int idleIntervalSec = RangesKt.coerceIn(prefs.getInt("monitor_idle_interval_sec", 60), 10, 600);
      int thermalWarnC = RangesKt.coerceIn(prefs.getInt("monitor_thermal_warn_c", 70), 50, 90);
      // Warn and critical are clamped separately, each to its own range.
      int thermalCriticalC = RangesKt.coerceIn(prefs.getInt("monitor_thermal_critical_c", 80), 55, 100);
      int thermalPauseSec = RangesKt.coerceIn(prefs.getInt("monitor_thermal_pause_sec", 20), 5, 300);
      int trafficLimitCheckSec = RangesKt.coerceIn(prefs.getInt("monitor_traffic_limit_check_sec", 300), 60, 3600);
      int deviceEventCheckSec = RangesKt.coerceIn(prefs.getInt("monitor_device_event_check_sec", 60), 15, 600);
      // The smart-loop fields always come from readLimits (the smart_loop_* settings), never from
      // the base settings.
      boolean limitsEnabled = limits.enabled;
      long limitBytes = limits.limitBytes;
      long warnBytes = limits.warnBytes;
      long periodStart = limits.periodStart;
      MonitorPreferences.Companion companion = MonitorPreferences.Companion;
      // These fields are carried over unchanged from the base settings.
      Set metrics = base.enabledTypes;
      int sampleIntervalSec = base.refreshIntervalSec;
      int historyHours = base.defaultHours;
      boolean alertsEnabled = base.alertsEnabled;
      float alertThreshold = base.fillAlpha;
      boolean autoStart = base.autoStart;
      // This throws NullPointerException here when base has no metrics set.
      metrics.getClass();
      return new MonitorPreferences(metrics, sampleIntervalSec, historyHours, alertsEnabled, alertThreshold, autoStart, retentionDays, flushIntervalSec, alertScanSec, idleIntervalSec, thermalWarnC, thermalCriticalC, thermalPauseSec, trafficLimitCheckSec, deviceEventCheckSec, limitsEnabled, limitBytes, warnBytes, periodStart);
   }
}
