/*
 * A Function1 whose invoke branches on the selector fixed at construction and handles its single
 * argument according to that branch. Cases 2 and 7 set flags on a FlagsConfig and return Unit.
 * Cases 4, 5 and 8 to 10 pass the input to static helpers and return their result, and case 11
 * returns a preset's name(). Case 12 maps a trimmed, all-digit code to a display name. Any other
 * selector only null-checks a Map input and returns an empty map, and every Throwable is rethrown
 * unchanged.
 */
package unnamed;

// The rest of ConfigProcessor: its goform converters and validators are built in
// src/main/java/unnamed/ConfigProcessor.java; these cases wait for FlagsConfig, the webhook
// classes, WebSocketManager's hex helpers, ApConfig.CODE_NAMES and PlainTooltipTokenizer.

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.jvm.functions.Function1;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.Unit;
import com.garmevel.api.websocket.WebSocketManager;
import com.garmevel.controller.notify.WebhookConfigStore;
import com.garmevel.controller.notify.WebhookDelivery;
import com.garmevel.controller.notify.WebhookPreset;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 按 selector 分派到对应的参数转换或校验逻辑
 */
public final class ConfigProcessor implements Function1 {
    /**
     * Picks the branch that invoke runs; it is fixed per instance, so a single class can back many
     * different one-argument functions.
     */
    public final int selector;

    public ConfigProcessor(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            int selector = this.selector;
            Unit unit = Unit.INSTANCE;
            Map errorCodes = MapsKt.emptyMap();
            switch (selector) {
                case 2: {
                    FlagsConfig flagsConfig = (FlagsConfig) input;
                    // Calling getClass() acts as a null check: a null input throws
                    // NullPointerException before any flag is written.
                    flagsConfig.getClass();
                    // Case 2 marks the config both persistent and changed, while case 7 sets only
                    // changed.
                    flagsConfig.persistent = true;
                    flagsConfig.changed = true;
                    return unit;
                }
                case 4:
                    return WebSocketManager.str2HexWithNull((String) input);
                case 5:
                    return WebSocketManager.arrayTestHex((FlagsConfig) input);
                case 7: {
                    FlagsConfig flagsConfig = (FlagsConfig) input;
                    flagsConfig.getClass();
                    flagsConfig.changed = true;
                    return unit;
                }
                case 8:
                    return WebhookConfigStore.fromFlags((FlagsConfig) input);
                case 9:
                    return WebhookDelivery.fromJsonField((Pair) input);
                case 10:
                    return WebhookDelivery.fromPayload((ConfigPayload) input);
                case 11: {
                    WebhookPreset webhookPreset = (WebhookPreset) input;
                    webhookPreset.getClass();
                    return webhookPreset.name();
                }
                case 12: {
                    String raw = (String) input;
                    raw.getClass();
                    String code = StringsKt.trim(raw).toString();
                    // Empty or whitespace-only input returns null rather than an empty string.
                    if (code.length() != 0) {
                        for (int index = 0; index < code.length(); index++) {
                            // The first non-digit character makes the trimmed text come back
                            // unchanged, so " ab1 " returns "ab1" without any lookup.
                            if (!Character.isDigit(code.charAt(index))) {
                                return code;
                            }
                        }
                        // An all-digit code missing from CODE_NAMES gets a label built from the
                        // prefix 未知(, the code and a closing parenthesis.
                        String name = (String) ApConfig.CODE_NAMES.get(code);
                        if (name == null) {
                            name = PlainTooltipTokenizer.concat("未知(", code, ")");
                        }
                        return name;
                    }
                    return null;
                }
                default:
                    ((Map) input).getClass();
                    return errorCodes;
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves invoke as the original Throwable.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * 原样抛出受检异常,不做包装
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the original Throwable is thrown without
        // wrapping. T is inferred as unchecked at the call site, so no throws clause is needed,
        // and the RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }
}
