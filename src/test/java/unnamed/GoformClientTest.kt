package unnamed

import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The modem clients against the stand-in modem (stubs/modem_standin.py) on this machine. */
@RunWith(RobolectricTestRunner::class)
class GoformClientTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val atPort = ServerSocket(0).use { it.localPort }
    private lateinit var modem: Process
    private lateinit var config: AppConfig

    @Before
    fun start() {
        modem = ProcessBuilder("python3", "stubs/modem_standin.py", "$port", "$atPort").inheritIO().start()
        for (i in 0 until 50) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break else Thread.sleep(100)
        config = AppConfig(RuntimeEnvironment.getApplication())
        config.ip = "127.0.0.1"
        config.goformPort = port
        config.password = "admin"
    }

    @After
    fun stop() {
        modem.destroy()
    }

    private fun dropSessions() {
        val conn = URL("http://127.0.0.1:$port/_standin/drop_sessions").openConnection()
        conn.doOutput = true
        conn.getOutputStream().close()
        conn.getInputStream().readBytes()
    }

    @Test
    fun lostSessionIsLoggedInAgain() = runBlocking {
        val client = GoformClient(GoformClient2(config))
        assertEquals("LTE", client.queryRaw(listOf("network_type"))!!["network_type"]!!.jsonPrimitive.content)
        dropSessions()
        // The set is answered failure, found to be a lost session, and sent again after a login.
        assertTrue(GoformClient.isSuccessResult(client.send(mapOf("goformId" to "SET_LAN", "lan_ipaddr" to "10.1.1.1"))!!))
        dropSessions()
        assertEquals("10.1.1.1", client.queryRaw(listOf("lan_ipaddr"))!!["lan_ipaddr"]!!.jsonPrimitive.content)
    }

    @Test
    fun wrongPasswordGivesNoAnswer() = runBlocking {
        config.password = "wrong"
        val client = GoformClient(GoformClient2(config))
        assertNull(client.queryRaw(listOf("SSID1")))
        assertNull(client.send(mapOf("goformId" to "SET_LAN", "lan_ipaddr" to "10.1.1.1")))
    }

    @Test
    fun atCommandIsAnswered() = runBlocking {
        val at = AtChannel("127.0.0.1", atPort)
        assertEquals("+CGEQOSRDP: 1,9,0,0,0,0,150000,50000\nOK", at.send("AT+CGEQOSRDP", 5000L))
        assertEquals("ERROR", at.send("AT+NOSUCH", 5000L))
        assertEquals(true, at.status()["connected"])
    }
}
