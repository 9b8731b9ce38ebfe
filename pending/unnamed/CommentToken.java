/*
 * A comment token tied to a scope whose text is rendered with a prefix chosen by style. Tokens
 * match any other comment token regardless of text; equality also compares text, and the hash
 * mixes the scope hash with the text.
 */
package unnamed;

public final class CommentToken extends Token {
    public final int style;
    public final String text;

    public CommentToken(int style, Scope scope, String text) {
        // Passes kind code 16 to Token, with no extra values for the last two arguments.
        super(16, scope, null, null);
        this.style = style;
        this.text = text;
    }

    @Override
    public final boolean matches(Token token) {
        return token instanceof CommentToken;
    }

    @Override
    public final String render() {
        int style = this.style;
        String text = this.text;
        // Style 0 gives a line comment: text " note" renders as "// note". Any other style, such
        // as 1, renders as "# note".
        switch (style) {
            case 0:
                return "//".concat(text);
            default:
                return "#".concat(text);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj)
                && ((CommentToken) obj).text.equals(this.text);
    }

    @Override
    public final int hashCode() {
        // Style takes no part in the hash; only scope and text feed it.
        return HashCombiner.combine((HashUtils.hashOf(this.scope) + 41) * 41, 41, this.text);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("'#");
        sb.append(this.text);
        sb.append("' (COMMENT)");
        return sb.toString();
    }
}
