/*
 * Wraps several one-argument functions behind one Function1 reference: kind picks which body
 * invoke runs, and the bound receiver supplies that body's state. The ApConfig constructor fixes
 * kind 3, the validator, while the seven-argument constructor can set any kind. Kinds 4 to 7
 * reshape an access-point JSON object by lifting a nested network_information object, merging the
 * chosen ResponseList entry, or picking fields through key and alias lists. Kind 0 sends changed
 * ids to registered observers, and kinds 1 and 2 forward to an error handler or a preferences
 * read.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.Unit;
import android.os.RemoteException;
import android.util.Log;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class ApConfigValidatorRef extends FunctionReferenceImpl implements Function1 {
    /**
     * Chooses the branch of invoke and is fixed at construction, so one instance always runs the
     * same body.
     */
    public final int kind;

    public ApConfigValidatorRef(ApConfig apConfig) {
        // Arity 1, bound to apConfig so that receiver is this ApConfig; the trailing 0 is the
        // flags argument of FunctionReferenceImpl.
        super(1, apConfig, ApConfig.class, "validateApConfig", "validateApConfig(Ljava/util/Map;)Ljava/lang/String;", 0);
        this.kind = 3;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts obj to the type it expects, so an argument of another type throws
        // ClassCastException.
        switch (kind) {
            case 0: {
                Set set = (Set) obj;
                set.getClass();
                ObserverRegistry observerRegistry = (ObserverRegistry) this.receiver;
                ReentrantLock lock = observerRegistry.lock;
                // The observer values are copied to a list while the registry lock is held, so the
                // loop below runs unlocked over a snapshot that later registration changes do not
                // affect.
                lock.lock();
                Iterable iterable;
                try {
                    iterable = CollectionsKt.toList(observerRegistry.observers.values());
                } finally {
                    lock.unlock();
                }
                for (SchemaInfo o1 : (Iterable<SchemaInfo>) iterable) {
                    o1.getClass();
                    int[] iArr = o1.fieldIds;
                    int length = iArr.length;
                    Collection set2 = EmptySet.INSTANCE;
                    // Zero ids leave the empty set, and one id reuses the prebuilt fieldNameSet if
                    // that id matched. With more ids, fieldIds is walked with index i2 so that
                    // fieldNames[i2] pairs with fieldIds[i2]; for example, fieldIds {4,7,9} with
                    // set {7,9} collects the names at positions 1 and 2.
                    if (length != 0) {
                        if (length != 1) {
                            ArrayBuilder arrayBuilder = new ArrayBuilder();
                            int i2 = 0;
                            for (int contains : iArr) {
                                int i = i2 + 1;
                                if (set.contains(contains)) {
                                    arrayBuilder.add(o1.fieldNames[i2]);
                                }
                                i2 = i;
                            }
                            set2 = SetBuilders.build(arrayBuilder);
                        } else if (set.contains(iArr[0])) {
                            set2 = o1.fieldNameSet;
                        }
                    }
                    if (!set2.isEmpty()) {
                        DashboardDataProvider dashboardDataProvider = o1.schema;
                        dashboardDataProvider.getClass();
                        ServiceBinder serviceBinder = (ServiceBinder) dashboardDataProvider.secondary;
                        // When connected is true this observer is skipped and gets no broadcast.
                        if (serviceBinder.connected.get()) {
                            continue;
                        }
                        try {
                            InvalidationCallback invalidationCallback = serviceBinder.pendingTask;
                            if (invalidationCallback != null) {
                                // Sends attempts along with the matched names; a RemoteException
                                // is only logged, and the loop moves on to the next observer.
                                invalidationCallback.broadcastInvalidation(serviceBinder.attempts, (String[]) set2.toArray(new String[0]));
                            }
                        } catch (RemoteException e) {
                            Log.w("ROOM", "Cannot broadcast invalidation", e);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Throwable th = (Throwable) obj;
                ((ErrorHandler) this.receiver).handle(th);
                return Unit.INSTANCE;
            }
            case 2: {
                String str = (String) obj;
                str.getClass();
                // Returns the stored preference for the key str, or null when none is stored.
                return ((AppConfig) this.receiver).prefs.getString(str, (String) null);
            }
            case 3: {
                // The bound ApConfig.validateApConfig: null when every present field is valid, else
                // the message for the first failing field.
                return ApConfig.validateApConfig((Map) obj);
            }
            case 4: {
                JsonObject jsonObject = (JsonObject) obj;
                jsonObject.getClass();
                ApConfig apConfig2 = (ApConfig) this.receiver;
                apConfig2.getClass();
                JsonObject nested = null;
                JsonElement jsonElement = (JsonElement) jsonObject.get("network_information");
                if (jsonElement != null) {
                    if (jsonElement instanceof JsonObject) {
                        nested = (JsonObject) jsonElement;
                    } else if (jsonElement instanceof JsonPrimitive) {
                        try {
                            JsonElement e2 = Json.Default.parseToJsonElement(((JsonPrimitive) jsonElement).getContent());
                            if (e2 instanceof JsonObject) {
                                nested = (JsonObject) e2;
                            }
                        } catch (Exception e3) {
                        }
                    }
                    if (nested != null) {
                        // Top-level keys win because putIfAbsent adds only the nested keys that
                        // are not already present; for example, top {ssid:A} with nested {ssid:B,
                        // band:5} gives {ssid:A, band:5}.
                        Map linkedHashMap = new LinkedHashMap(jsonObject);
                        for (Map.Entry entry : (Set<Map.Entry>) nested.content.entrySet()) {
                            linkedHashMap.putIfAbsent((String) entry.getKey(), (JsonElement) entry.getValue());
                        }
                        jsonObject = new JsonObject(linkedHashMap);
                    }
                }
                return jsonObject;
            }
            case 5: {
                JsonObject jsonObject = (JsonObject) obj;
                jsonObject.getClass();
                ApConfig apConfig3 = (ApConfig) this.receiver;
                apConfig3.getClass();
                ApConfig instance = ApConfig.INSTANCE;
                Object responseList = jsonObject.get("ResponseList");
                JsonArray jsonArray = responseList instanceof JsonArray ? (JsonArray) responseList : null;
                // A missing ResponseList, or one that is not an array, returns the input
                // unchanged.
                if (jsonArray != null) {
                    ArrayList arrayList = new ArrayList();
                    for (JsonElement jsonElement2 : (List<JsonElement>) jsonArray) {
                        JsonObject jsonObject2 = jsonElement2 instanceof JsonObject ? (JsonObject) jsonElement2 : null;
                        if (jsonObject2 != null) {
                            arrayList.add(jsonObject2);
                        }
                    }
                    // Elements that are not objects were dropped above; if none remain, the input
                    // is returned unchanged.
                    if (!arrayList.isEmpty()) {
                        Object obj6;
                        JsonObject jsonObject3;
                        Iterator it3 = arrayList.iterator();
                        // Takes the first entry whose AccessPointSwitchStatus content is exactly
                        // "1"; if no entry has that, it falls back to the first object in the
                        // list.
                        while (true) {
                            if (it3.hasNext()) {
                                obj6 = it3.next();
                                JsonElement status = (JsonElement) ((JsonObject) obj6).get("AccessPointSwitchStatus");
                                JsonPrimitive statusPrimitive = status instanceof JsonPrimitive ? (JsonPrimitive) status : null;
                                if (Intrinsics.areEqual(statusPrimitive != null ? statusPrimitive.getContent() : null, "1")) {
                                    break;
                                }
                            } else {
                                obj6 = null;
                                break;
                            }
                        }
                        jsonObject3 = (JsonObject) obj6;
                        if (jsonObject3 == null) {
                            jsonObject3 = (JsonObject) CollectionsKt.first(arrayList);
                        }
                        Map linkedHashMap2 = new LinkedHashMap(jsonObject);
                        // Unlike kind 4, each AP_FIELD_KEYS value found in the chosen entry
                        // overwrites the top-level value of the same name, and keys the entry
                        // lacks keep their top-level value.
                        for (String str2 : (List<String>) ApConfig.AP_FIELD_KEYS) {
                            JsonElement jsonElement3 = (JsonElement) jsonObject3.get(str2);
                            if (jsonElement3 != null) {
                                linkedHashMap2.put(str2, jsonElement3);
                            }
                        }
                        JsonElement passwordElement = (JsonElement) linkedHashMap2.get("Password");
                        JsonPrimitive jsonPrimitive = passwordElement instanceof JsonPrimitive ? (JsonPrimitive) passwordElement : null;
                        String b = jsonPrimitive != null ? jsonPrimitive.getContent() : null;
                        // A missing, non-primitive or blank password is replaced by the first
                        // non-blank Password in list order, which can come from a different entry
                        // than the chosen one; if no entry has one, the merged value stays.
                        if (b == null || StringsKt.isBlank(b)) {
                            JsonElement fallbackPassword = null;
                            for (JsonObject candidate : (ArrayList<JsonObject>) arrayList) {
                                JsonElement candidatePassword = (JsonElement) candidate.get("Password");
                                if (candidatePassword != null) {
                                    JsonPrimitive candidatePrimitive = candidatePassword instanceof JsonPrimitive ? (JsonPrimitive) candidatePassword : null;
                                    String candidateContent = candidatePrimitive != null ? candidatePrimitive.getContent() : null;
                                    if (candidateContent != null && !StringsKt.isBlank(candidateContent)) {
                                        fallbackPassword = candidatePassword;
                                        break;
                                    }
                                }
                            }
                            if (fallbackPassword != null) {
                                linkedHashMap2.put("Password", fallbackPassword);
                            }
                        }
                        return new JsonObject(linkedHashMap2);
                    }
                }
                return jsonObject;
            }
            case 6: {
                JsonObject jsonObject4 = (JsonObject) obj;
                jsonObject4.getClass();
                ApConfig apConfig4 = (ApConfig) this.receiver;
                apConfig4.getClass();
                // Kinds 6 and 7 share pickFields and differ only in the key and alias lists they
                // pass.
                return ApConfig.pickFields(jsonObject4, ApConfig.PRIMARY_KEYS, ApConfig.PRIMARY_ALIASES);
            }
            case 7: {
                JsonObject jsonObject5 = (JsonObject) obj;
                jsonObject5.getClass();
                ApConfig apConfig5 = (ApConfig) this.receiver;
                apConfig5.getClass();
                return ApConfig.pickFields(jsonObject5, ApConfig.SECONDARY_KEYS, ApConfig.SECONDARY_ALIASES);
            }
        }
    }

    public ApConfigValidatorRef(int i, Object obj, Class cls, String str, String str2, int i1, int kind) {
        // Used for kinds other than 3, with the same FunctionReferenceImpl arguments as the bound
        // constructor plus an explicit kind.
        super(i, obj, cls, str, str2, i1);
        this.kind = kind;
    }
}
