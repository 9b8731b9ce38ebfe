/*
 * Holds an SMS service, a rule engine and a set of allowed channel types, with static helpers for
 * rule requests. respondUnavailable answers an HTTP call with a 503 error. validateRule checks a
 * rule's fields before use and returns the first problem found as a message.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.StringsKt;
import kotlin.Unit;
import io.ktor.http.HttpStatusCode;
import io.ktor.server.application.ApplicationCall;
import kotlin.coroutines.Continuation;

import java.util.Set;

public final class SmsRuleValidator {
    public final SmsService context;
    public final SmsRuleEngine rule;
    public final Set<ChannelType> allowedTypes;

    public SmsRuleValidator(SmsService context, SmsRuleEngine rule, Set<ChannelType> allowedTypes) {
        this.context = context;
        this.rule = rule;
        this.allowedTypes = allowedTypes;
    }

    public static final Object respondUnavailable(SmsRuleValidator ruleRoutes, ApplicationCall applicationCall, Continuation<? super Unit> continuation) {
        // Sends status 503 with the code UNAVAILABLE, a fixed message and an empty details map.
        Object object = RequestHelpers.INSTANCE.respondWithError(applicationCall, HttpStatusCode.Companion.getServiceUnavailable(), "UNAVAILABLE", "\u8bbe\u5907\u7aef\u672a\u63d0\u4f9b\u77ed\u4fe1\u62e6\u622a\u529f\u80fd", MapsKt.emptyMap(), continuation);
        // Follows the Kotlin suspend convention: it passes on the COROUTINE_SUSPENDED marker if
        // the response suspended, and otherwise returns Unit.
        return object == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? object : Unit.INSTANCE;
    }

    // Returns an error message for an invalid rule, or null when the rule is valid.
    public static final String validateRule(SmsRuleValidator ruleRoutes, String pattern, String scope, String matchType) {
        // Checks run in the order pattern, scope, match type, so only the first failure is
        // reported. A pattern of only whitespace counts as blank.
        if (StringsKt.isBlank(pattern)) {
            return "\u89c4\u5219\u5185\u5bb9\uff08pattern\uff09\u4e0d\u80fd\u4e3a\u7a7a";
        }
        Set<String> scopes = SmsRuleOptions.SCOPES;
        if (!scopes.contains(scope)) {
            // The message lists the allowed values joined by slashes, in the set's iteration
            // order; a set holding x and y gives x/y.
            return "\u5339\u914d\u8303\u56f4\uff08scope\uff09\u5fc5\u987b\u662f "
                    .concat(String.join("/", scopes));
        }
        Set<String> matchTypes = SmsRuleOptions.MATCH_TYPES;
        if (!matchTypes.contains(matchType)) {
            return "\u5339\u914d\u65b9\u5f0f\uff08match_type\uff09\u5fc5\u987b\u662f "
                    .concat(String.join("/", matchTypes));
        }
        return null;
    }
}
