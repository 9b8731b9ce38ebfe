/*
 * Drives SettingsActivity under Robolectric against an AppConfig filled in before each test. Each
 * test opens the activity, edits its fields and clicks buttons through a helper that drains the
 * main looper after every click, then checks both the stored config and what the screen shows. The
 * tests cover saving, the port fallback, setting and changing the pairing password, and the
 * two-step factory reset.
 */
package com.garmevel

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig
import unnamed.BlacklistEntry

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private lateinit var config: AppConfig

    @Before
    fun stored() {
        // Resets AppConfig.instance before getInstance, so the test works with the config it sets
        // up in the lines below.
        AppConfig.instance = null
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication())
        config.port = 9001
        config.ip = "10.0.0.5"
        config.goformPort = 8081
        config.password = "secret"
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its fields already
     * hold the stored values when the test gets it.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Runs the tasks queued on the paused main looper, so work posted by a click has finished
     * before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Every click in these tests goes through this helper, so each click is followed by a drain of
     * the main looper.
     */
    private fun SettingsActivity.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }

    @Test
    fun showsTheStoredSettingsAndSaveStoresTheEditedOnes() {
        val a = open()
        assertEquals("9001", a.etPort.text.toString())
        assertEquals("10.0.0.5", a.etGoformIp.text.toString())
        assertEquals("8081", a.etGoformPort.text.toString())
        // The stored password is not shown back in its field.
        assertEquals("", a.etGoformPassword.text.toString())
        // The surrounding spaces must be trimmed on save, since the config is expected to hold
        // 127.0.0.2.
        a.etGoformIp.setText(" 127.0.0.2 ")
        a.etGoformPort.setText("18080")
        a.etPort.setText("9100")
        a.etPairingMaxDevices.setText("-3")
        a.cbApprovalRequired.isChecked = true
        a.click(R.id.btnSave)
        assertEquals("127.0.0.2", config.ip)
        assertEquals(18080, config.goformPort)
        assertEquals(9100, config.port)
        // A blank password field keeps the stored password; a negative device limit is stored as 0.
        assertEquals("secret", config.password)
        assertEquals(0, config.maxDevices())
        assertTrue(config.isApprovalRequired())
        // tvSaved becoming visible is the on-screen sign that the save went through.
        assertEquals(View.VISIBLE, a.tvSaved.visibility)
    }

    @Test
    fun aPortThatDoesNotParseIsRefusedAndTheFallbackStores8088() {
        val a = open()
        // The port contains a letter, so save must leave the stored 9001 unchanged.
        a.etPort.setText("90a1")
        a.click(R.id.btnSave)
        assertEquals(9001, config.port)
        // The fallback button stores 8088 and writes it back into the port field, and the hint is
        // expected to mention the previous 9001.
        a.click(R.id.btnPortFallback)
        assertEquals(8088, config.port)
        assertEquals("8088", a.etPort.text.toString())
        assertTrue(a.tvPortHint.text.toString().contains("9001"))
    }

    @Test
    fun pairingPasswordIsSetThenChangedOnlyWithTheCurrentOne() {
        val a = open()
        val msg = a.findViewById<TextView>(R.id.tvPasswordMsg)!!
        // Fills in the old password and the new one twice, clicks change and returns the message
        // then shown.
        fun change(old: String, new1: String, new2: String): String {
            a.etCoreOldPwd.setText(old)
            a.etCoreNewPwd.setText(new1)
            a.etCoreNewPwd2.setText(new2)
            a.click(R.id.btnChangePwd)
            return msg.text.toString()
        }
        // New passwords that do not match give an error message and store no password.
        assertEquals("两次输入的新密码不一致", change("", "abcd", "abce"))
        assertFalse(a.pairingService.value.hasPassword())
        // While no password is set, an empty current password is accepted and the new one is
        // stored.
        assertEquals("配对密码已设置", change("", "abcd", "abcd"))
        // Once a password is set, a wrong current password is refused, and only the right one lets
        // the change through; the success message is checked by its start only.
        assertEquals("当前密码错误", change("wrong", "efgh", "efgh"))
        assertTrue(change("abcd", "efgh", "efgh").startsWith("配对密码已修改"))
    }

    /** Opens the factory reset's two dialogs and types [word] into the last one. */
    private fun SettingsActivity.factoryReset(word: String) {
        // The positive button of the first dialog opens a second dialog whose view is an EditText
        // for the confirmation word.
        click(R.id.btnFactoryReset)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(confirm).view as EditText).setText(word)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun factoryResetRunsOnlyOnTheTypedWordAndClearsPasswordBlacklistAndSettings() {
        val a = open()
        a.pairingService.value.setPassword("abcd")
        // A blacklist entry is added so the test can see the reset clear it.
        runBlocking { a.blacklist.value.upsert(BlacklistEntry("fp1", "", "phone", "", 1L, "test")) }
        // A word that is not the expected one cancels the reset with a toast.
        a.factoryReset("恢复")
        assertEquals("输入不符，未恢复出厂", ShadowToast.getTextOfLatestToast())
        a.factoryReset("恢复出厂")
        // The reset's result reaches the screen later, so the loop polls up to 50 times, 100 ms
        // apart, idling the looper until the port field shows 8088.
        var waited = 0
        while (a.etPort.text.toString() != "8088" && waited++ < 50) {
            Thread.sleep(100)
            idle()
        }
        assertEquals("8088", a.etPort.text.toString())
        assertEquals("192.168.0.1", config.ip)
        assertFalse(a.pairingService.value.hasPassword())
        assertEquals(0, a.blacklist.value.entries.size)
    }
}
