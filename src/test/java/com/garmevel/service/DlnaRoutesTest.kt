package com.garmevel.service

import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** /api/dlna from the started app. */
@RunWith(RobolectricTestRunner::class)
class DlnaRoutesTest {
    private val app = StartedApp()

    @After
    fun stop() = app.stop()

    @Test
    fun theSwitchRunsAMediaServerThatAUpnpClientFindsBrowsesAndStreamsFrom() {
        val files = listOf("Music/a.mp3", "Music/b.mp3", "Music/Live/c.mp3").map { File(Environment.getExternalStorageDirectory(), it).apply { parentFile!!.mkdirs() }.apply { writeText("mp3") }.path }
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), files.toTypedArray(), null, null)
        assertEquals("""{"enabled":false,"running":false,"hasClients":false,"clients":[]}""", app.api("GET", "/api/dlna/status").second)
        assertEquals(400, app.api("POST", "/api/dlna/switch", """{"enabled":"yes"}""").first)
        assertEquals("""{"enabled":true,"running":true,"hasClients":false,"clients":[]}""", app.post("/api/dlna/switch", """{"enabled":true}"""))
        // An SSDP search, as a control point on this machine sends it.
        val location = DatagramSocket().use { socket ->
            val search = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: urn:schemas-upnp-org:device:MediaServer:1\r\n\r\n".toByteArray()
            socket.soTimeout = 10_000
            socket.send(DatagramPacket(search, search.size, InetAddress.getByName("239.255.255.250"), 1900))
            val answer = DatagramPacket(ByteArray(2048), 2048).also { socket.receive(it) }
            Regex("(?i)LOCATION: *(\\S+)").find(String(answer.data, 0, answer.length))!!.groupValues[1]
        }
        val description = URL(location).readText()
        val control = URL(URL(location), Regex("ContentDirectory.*?<controlURL>([^<]+)<", RegexOption.DOT_MATCHES_ALL).find(description)!!.groupValues[1])
        fun browse(id: String) = (control.openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
            setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"")
            outputStream.use {
                it.write(("""<?xml version="1.0"?><s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/"><s:Body><u:Browse xmlns:u="urn:schemas-upnp-org:service:ContentDirectory:1">""" +
                    "<ObjectID>$id</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount>" +
                    "<SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>").toByteArray())
            }
            inputStream.bufferedReader().readText()
        }
        assertTrue(browse("0"), browse("0").contains("<TotalMatches>3</TotalMatches>"))
        val audio = browse("audio")
        assertTrue(audio, audio.contains("<TotalMatches>3</TotalMatches>"))
        val stream = URL(Regex("&gt;(http://[^&<]+)&lt;/res&gt;").find(audio)!!.groupValues[1]).openConnection() as HttpURLConnection
        assertEquals(200 to "mp3", stream.responseCode to stream.inputStream.bufferedReader().readText())
        assertEquals("""{"enabled":true,"running":true,"hasClients":false,"clients":[]}""", app.api("GET", "/api/dlna/status").second)
        assertEquals("""{"enabled":false,"running":false,"hasClients":false,"clients":[]}""", app.post("/api/dlna/switch", """{"enabled":false}"""))
    }
}
