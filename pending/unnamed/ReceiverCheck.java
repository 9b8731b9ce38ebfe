/*
 * Tests a Context2 for a receiver: MEMBER needs a dispatch receiver, and MEMBER_OR_EXTENSION
 * accepts either a dispatch receiver or an extension receiver.
 */
package unnamed;

public final class ReceiverCheck extends DescribedValue {
    public static final ReceiverCheck MEMBER = new ReceiverCheck("must be a member function", 0);
    public static final ReceiverCheck MEMBER_OR_EXTENSION = new ReceiverCheck("must be a member or an extension function", 1);
    public final int mode;

    @Override
    public final boolean matches(Context2 context2) {
        switch (mode) {
            case 0:
                if (context2.dispatchReceiver == null) {
                    return false;
                }
                return true;
            // Any mode other than 0 applies this either-receiver rule.
            default:
                if (context2.dispatchReceiver == null && context2.extensionReceiver == null) {
                    return false;
                }
                return true;
        }
    }

    public ReceiverCheck(String str, int i) {
        super(str, 0);
        this.mode = i;
    }
}
