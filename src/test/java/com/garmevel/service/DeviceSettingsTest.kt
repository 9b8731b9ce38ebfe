package com.garmevel.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Device settings a paired phone writes through /api/device reach the stand-in modem; what the handlers refuse does not. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {
    private lateinit var app: StartedApp

    @Before
    fun start() {
        app = StartedApp(mapOf("goform_command_enabled" to true))
    }

    @After
    fun stop() = app.stop()

    private fun modem(cmd: String) = app.post("/api/device/goform/query", """{"cmd":"$cmd"}""")

    @Test
    fun cellLockReachesTheModem() {
        assertEquals("""{"success":true}""", app.post("/api/device/cell-lock", """{"pci":"123","earfcn":"1850","network_type":"NR"}"""))
        assertEquals("""{"pci":"123","earfcn":"1850","rat":"16"}""", modem("pci,earfcn,rat"))
    }

    @Test
    fun invalidCellIsRefused() {
        val missing = app.api("POST", "/api/device/cell-lock", """{"pci":"123","network_type":"LTE"}""")
        assertEquals(400, missing.first)
        assertTrue(missing.second.contains("BAD_REQUEST"))
        val notDigits = app.api("POST", "/api/device/cell-lock", """{"pci":"12a","earfcn":"1850","rat":"LTE"}""")
        assertEquals(400 to """{"code":"OUT_OF_RANGE","message":"pci 只能是数字","details":{}}""", notDigits)
        assertEquals("""{"pci":""}""", modem("pci"))
    }

    @Test
    fun lanAndDhcpSaveReachesTheModem() {
        assertEquals("""{"success":true}""", app.post("/api/device/lan",
            """{"lan_ip":"192.168.8.1","lan_netmask":"255.255.255.0","dhcp_start":"192.168.8.100","dhcp_end":"192.168.8.150","dhcp_lease":"43200"}"""))
        assertEquals("""{"lanIp":"192.168.8.1","dhcpStart":"192.168.8.100","dhcpEnd":"192.168.8.150","dhcpLease":"43200"}""",
            modem("lanIp,dhcpStart,dhcpEnd,dhcpLease"))
        val lan = app.api("GET", "/api/device/lan").second
        assertTrue(lan, lan.contains("192.168.8.1") && lan.contains("192.168.8.150"))
    }

    @Test
    fun dhcpPoolOutsideTheLanSubnetIsRefused() {
        val reply = app.api("POST", "/api/device/lan",
            """{"lan_ip":"192.168.8.1","lan_netmask":"255.255.255.0","dhcp_start":"192.168.9.100","dhcp_end":"192.168.9.150"}""")
        assertEquals(400, reply.first)
        assertTrue(reply.second.contains("DHCP 池必须与 LAN (192.168.8.1/255.255.255.0) 在同一子网内"))
        assertEquals("""{"lanIp":""}""", modem("lanIp"))
    }

    @Test
    fun dataLimitSetIsReadBackAndAnAlertOver100IsRefused() {
        assertEquals(200, app.api("GET", "/api/device/data-limit").first)
        assertEquals(400 to """{"code":"OUT_OF_RANGE","message":"告警百分比必须在 0~100","details":{}}""",
            app.api("POST", "/api/device/data-limit", """{"enabled":true,"limit_value":"20","alert_percent":"101"}"""))
        assertEquals("""{"success":true}""", app.post("/api/device/data-limit",
            """{"enabled":true,"limit_value":"20","limit_unit":"GB","alert_percent":"90","auto_off_enabled":true}"""))
        val read = app.api("GET", "/api/device/data-limit").second
        assertTrue(read, read.contains(""""enabled":true,"limit_value":"20","limit_unit_display":"GB","limit_bytes":21474836480,"alert_percent":"90""""))
        assertTrue(read, read.contains(""""auto_off":{"enabled":true,"restore_on_reset":false,"triggered":false}"""))
    }

    @Test
    fun flowCalibrationReachesTheModem() {
        assertEquals("""{"success":true}""", app.post("/api/device/flow-calibration", """{"target":"data","value":"2048"}"""))
        assertEquals("""{"calibration_way":"data","data":"2048"}""", modem("calibration_way,data"))
    }
}
