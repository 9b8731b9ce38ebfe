/*
 * Builds the Wi-Fi access control parameters from blacklist and whitelist entries and hands them
 * to ConfigWriter.validateAndWrite under ConfigKey.WIFI_ACL, returning that suspending call's
 * result through the continuation. Each list is split into two lists, one of MAC addresses and one
 * of names, in the same order.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WifiAclRequest {

    public final ApiHolder holder;

    public WifiAclRequest(ApiHolder holder) {
        this.holder = holder;
    }

    public final Object sendWifiAcl(List blacklist, ArrayList whitelist, String mode, Continuation<? super ApplicationFailure> continuation) {
        ConfigWriter configApi = this.holder.configWriter;
        // A blank mode, meaning empty or only whitespace, is sent as null rather than as the
        // string itself.
        String modeValue = StringsKt.isBlank(mode) ? null : mode;

        Pair[] pairs = new Pair[5];
        pairs[0] = new Pair("mode", modeValue);

        List list = blacklist;
        // collectionSizeOrDefault presizes the new list to the input's size, or to 10 when the
        // iterable is not a Collection.
        ArrayList blackMacs = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = blacklist.iterator();
        while (it.hasNext()) {
            blackMacs.add(((MacEntry) it.next()).mac);
        }
        pairs[1] = new Pair("black_macs", blackMacs);

        List list2 = blacklist;
        ArrayList blackNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
        Iterator it2 = blacklist.iterator();
        while (it2.hasNext()) {
            blackNames.add(((MacEntry) it2.next()).name);
        }
        pairs[2] = new Pair("black_names", blackNames);

        ArrayList whiteMacs = new ArrayList(CollectionsKt.collectionSizeOrDefault(whitelist, 10));
        Iterator it3 = whitelist.iterator();
        while (it3.hasNext()) {
            whiteMacs.add(((MacEntry) it3.next()).mac);
        }
        pairs[3] = new Pair("white_macs", whiteMacs);

        ArrayList whiteNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(whitelist, 10));
        Iterator it4 = whitelist.iterator();
        while (it4.hasNext()) {
            whiteNames.add(((MacEntry) it4.next()).name);
        }
        pairs[4] = new Pair("white_names", whiteNames);

        Map params = MapsKt.mapOf(pairs);
        // Example: one blacklist entry with mac "A" and name "x", an empty whitelist and mode ""
        // give {mode=null, black_macs=[A], black_names=[x], white_macs=[], white_names=[]}.
        return configApi.validateAndWrite(ConfigKey.WIFI_ACL, params, continuation);
    }
}
