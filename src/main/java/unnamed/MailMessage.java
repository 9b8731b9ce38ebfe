/*
 * A value holder for a mail's scene, title, meta list, body, highlight and device info, with
 * field-by-field equality, a combined hash and a text form in declaration order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class MailMessage {
    public final String scene;
    public final String title;
    /**
     * Compared and hashed through the list's own equals and hashCode, so two messages with
     * equal-content lists match.
     */
    public final List meta;
    public final String body;
    public final String highlight;
    public final String deviceInfo;

    public MailMessage(String scene, String title, List meta, String body, String highlight, String deviceInfo) {
        this.scene = scene;
        this.title = title;
        this.meta = meta;
        this.body = body;
        this.highlight = highlight;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailMessage)) {
            return false;
        }
        MailMessage other = (MailMessage) o;
        // Intrinsics.areEqual treats two nulls as equal, so equals tolerates null in every field,
        // unlike hashCode.
        if (!Intrinsics.areEqual(scene, other.scene)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(meta, other.meta)) {
            return false;
        }
        if (!Intrinsics.areEqual(body, other.body)) {
            return false;
        }
        if (!Intrinsics.areEqual(highlight, other.highlight)) {
            return false;
        }
        if (!Intrinsics.areEqual(deviceInfo, other.deviceInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The running hash is multiplied by 31 before each next field is folded in, so field order
        // changes the result.
        int result = TextHelpers.combineHash(scene.hashCode() * 31, 31, title);
        int result2 = TextHelpers.combineHash((meta.hashCode() + result) * 31, 31, body);
        String highlight = this.highlight;
        // highlight is the only field null-checked here, contributing 0; a null scene, meta or
        // deviceInfo makes hashCode throw NullPointerException.
        int i = (result2 + (highlight == null ? 0 : highlight.hashCode())) * 31;
        return deviceInfo.hashCode() + i;
    }

    @Override
    public final String toString() {
        // The text begins with Mail( and lists every field, including a null highlight printed as
        // null.
        return TextHelpers.builderFromFive("Mail(scene=", scene, ", title=", title, ", meta=").append(meta)
                .append(", body=").append(body).append(", highlight=").append(highlight)
                .append(", deviceInfo=").append(deviceInfo).append(")").toString();
    }
}
