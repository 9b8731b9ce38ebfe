/*
 * Builds signature strings for callables with one shared t50 renderer: functions as "fun",
 * properties as "val" or "var", with any receiver types written before the name.
 */
package unnamed;

import java.util.List;

public abstract class DescriptorRendering {
    public static final t50 renderer = t50.c;

    /**
     * Writes the dispatch receiver type, then the extension receiver type, each followed by a dot;
     * only when both exist is the extension part wrapped in parentheses, so dispatch A and
     * extension B give "A.(B.)". With no receivers nothing is appended.
     */
    public static void appendReceiver(em callable, StringBuilder sb) {
        cb1 dispatchReceiver = i83.g(callable);
        cb1 extensionReceiver = callable.R();
        t50 renderer2 = renderer;
        if (dispatchReceiver != null) {
            sb.append(renderer2.U(dispatchReceiver.getType()));
            sb.append(".");
        }
        boolean bothReceivers = dispatchReceiver != null && extensionReceiver != null;
        if (bothReceivers) {
            sb.append("(");
        }
        if (extensionReceiver != null) {
            sb.append(renderer2.U(extensionReceiver.getType()));
            sb.append(".");
        }
        if (bothReceivers) {
            sb.append(")");
        }
    }

    public static String renderFunction(gl0 function) {
        StringBuilder sb = new StringBuilder();
        sb.append("fun ");
        appendReceiver(function, sb);
        lm1 name = ((p30) function).getName();
        name.getClass();
        t50 renderer2 = renderer;
        sb.append(renderer2.L(name, true));
        List parameters = function.J();
        parameters.getClass();
        // Parameters go between "(" and ")", separated by ", ", each mapped through e31.L, giving
        // e.g. "fun A.f(x, y): R".
        vq.s1(parameters, sb, ", ", "(", ")", e31.L, 48);
        StringBuilder append = sb.append(": ");
        fa1 returnType = function.getReturnType();
        returnType.getClass();
        append.append(renderer2.U(returnType));
        return sb.toString();
    }

    public static String renderProperty(u02 property) {
        StringBuilder sb = new StringBuilder();
        // P() true selects "var", so a property renders as e.g. "var A.count: Int".
        sb.append(property.P() ? "var " : "val ");
        appendReceiver(property, sb);
        lm1 name = property.getName();
        name.getClass();
        t50 renderer2 = renderer;
        StringBuilder append = sb.append(renderer2.L(name, true)).append(": ");
        fa1 type = property.getType();
        type.getClass();
        append.append(renderer2.U(type));
        return sb.toString();
    }
}
