/*
 * A BaseText built from a string, always passing 0 as the second argument.
 */
package unnamed;

public final class LabelledText extends BaseText {
    public LabelledText(final String s) {
        super(s, 0);
    }
}
