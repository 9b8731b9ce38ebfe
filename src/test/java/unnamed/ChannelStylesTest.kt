package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelStylesTest {

    @Test
    fun htmlEscapeReplacesAmpersandFirstAndKeepsSingleQuotes() {
        assertEquals("&lt;b&gt; &amp;amp; &quot;x&quot; 'y'", ChannelStyles.escapeHtml("<b> &amp; \"x\" 'y'"))
    }
}
