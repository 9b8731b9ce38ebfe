package com.garmevel

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import unnamed.AppConfig
import unnamed.BlacklistService
import unnamed.DeviceBlacklist
import unnamed.GoformSettingsClickListener
import unnamed.SettingsFactory
import unnamed.SettingsSwitchListener
import unnamed.WebAssetStore

/**
 * The settings screen: the service port, the modem's goform address and password, the pairing
 * settings and password, the blacklist, the web front end and the factory reset. Saved values go to
 * [AppConfig], so the service uses them at its next start. The buttons' work is in
 * GoformSettingsClickListener and the dialogs it opens.
 */
class SettingsActivity : Activity() {
    lateinit var settings: AppConfig

    /** Background work (the goform probe, clearing the blacklist, the factory reset). */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Suppress("UNCHECKED_CAST")
    @JvmField val blacklist: Lazy<DeviceBlacklist> = lazy(SettingsFactory(0, this) as () -> DeviceBlacklist)

    @Suppress("UNCHECKED_CAST")
    @JvmField val webUpdater: Lazy<WebAssetStore> = lazy(SettingsFactory(1, this) as () -> WebAssetStore)

    @Suppress("UNCHECKED_CAST")
    @JvmField val pairingService: Lazy<BlacklistService> = lazy(SettingsFactory(2, this) as () -> BlacklistService)

    lateinit var etGoformIp: EditText
    lateinit var etGoformPort: EditText
    lateinit var etGoformPassword: EditText
    lateinit var etPort: EditText
    lateinit var etCoreOldPwd: EditText
    lateinit var etCoreNewPwd: EditText
    lateinit var etCoreNewPwd2: EditText
    lateinit var etPairingMaxDevices: EditText
    lateinit var cbAutoStart: CheckBox
    lateinit var cbPairingEnabled: CheckBox
    lateinit var cbApprovalRequired: CheckBox
    lateinit var cbRevokeOnPwdChange: CheckBox
    lateinit var tvGoformTest: TextView
    lateinit var tvPortHint: TextView
    lateinit var tvSaved: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvPasswordState: TextView
    private lateinit var tvPasswordMsg: TextView
    private lateinit var tvBlacklist: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_title)
        settings = AppConfig.getInstance(this)
        etGoformIp = view(R.id.etGoformIp)
        etGoformPort = view(R.id.etGoformPort)
        etGoformPassword = view(R.id.etGoformPassword)
        etPort = view(R.id.etPort)
        etCoreOldPwd = view(R.id.etCoreOldPwd)
        etCoreNewPwd = view(R.id.etCoreNewPwd)
        etCoreNewPwd2 = view(R.id.etCoreNewPwd2)
        etPairingMaxDevices = view(R.id.etPairingMaxDevices)
        cbAutoStart = view(R.id.cbAutoStart)
        cbPairingEnabled = view(R.id.cbPairingEnabled)
        cbApprovalRequired = view(R.id.cbApprovalRequired)
        cbRevokeOnPwdChange = view(R.id.cbRevokeOnPwdChange)
        tvGoformTest = view(R.id.tvGoformTest)
        tvPortHint = view(R.id.tvPortHint)
        tvSaved = view(R.id.tvSaved)
        tvStatus = view(R.id.tvStatus)
        tvPasswordState = view(R.id.tvPasswordState)
        tvPasswordMsg = view(R.id.tvPasswordMsg)
        tvBlacklist = view(R.id.tvBlacklist)
        loadSettings()
        refreshPasswordState()
        refreshBlacklist()
        // The switch warns only on a change by the user, so it is set up after the fields are filled.
        cbAutoStart.setOnCheckedChangeListener(SettingsSwitchListener(this))
        // The listener's selector for each button; any other selector is the port fallback.
        val buttons = intArrayOf(
            R.id.btnResetPwd, R.id.btnUnpairAll, R.id.btnClearBlacklist, R.id.btnWebRollback, R.id.btnFactoryReset,
            R.id.btnGoformTest, R.id.btnChangePwd, R.id.btnSave, R.id.btnResetDefaults, R.id.btnPortFallback,
        )
        buttons.forEachIndexed { selector, id -> view<View>(id).setOnClickListener(GoformSettingsClickListener(selector, this)) }
    }

    private fun <T : View> view(id: Int): T = findViewById<T>(id)!!

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** Fills the fields from the stored settings; the goform password is never shown, and a blank one is not saved. */
    fun loadSettings() {
        etPort.setText(settings.port.toString())
        cbAutoStart.isChecked = settings.autoStart
        etGoformIp.setText(settings.ip)
        etGoformPort.setText(settings.goformPort.toString())
        etGoformPassword.setText("")
        cbPairingEnabled.isChecked = settings.isPairingEnabled()
        etPairingMaxDevices.setText(settings.maxDevices().toString())
        cbApprovalRequired.isChecked = settings.isApprovalRequired()
        refreshStatus()
    }

    fun refreshStatus() {
        val web = getString(if (webUpdater.value.hasOverride()) R.string.web_override else R.string.web_bundled)
        tvStatus.text = getString(
            R.string.status, settings.port, settings.ip, settings.goformPort,
            pairingService.value.registry.listAll().size, web,
        )
    }

    fun refreshPasswordState() {
        val hasPassword = pairingService.value.hasPassword()
        tvPasswordState.setText(if (hasPassword) R.string.password_set else R.string.password_unset)
        etCoreOldPwd.isEnabled = hasPassword
        etCoreOldPwd.setText("")
        etCoreNewPwd.setText("")
        etCoreNewPwd2.setText("")
    }

    fun refreshBlacklist() {
        tvBlacklist.text = getString(R.string.blacklist_count, blacklist.value.entries.size)
    }

    fun showPasswordMessage(message: String, ok: Boolean) {
        tvPasswordMsg.text = message
        tvPasswordMsg.setTextColor(if (ok) Color.rgb(0x2e, 0x7d, 0x32) else Color.rgb(0xc6, 0x28, 0x28))
        tvPasswordMsg.visibility = View.VISIBLE
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** The factory reset's outcome: null when it went through. */
    fun showResetError(error: Throwable?) {
        if (error != null) {
            showMessage(getString(R.string.reset_failed, error.message))
            return
        }
        loadSettings()
        refreshPasswordState()
        refreshBlacklist()
        showMessage(getString(R.string.reset_done))
    }

    /** The goform test's outcome: the HTTP status the modem answered with, or why it could not be reached. */
    fun showProbeResult(result: Result<Int>) {
        tvGoformTest.text = result.fold({ getString(R.string.probe_ok, it) }, { getString(R.string.probe_failed, it.message) })
        tvGoformTest.visibility = View.VISIBLE
    }

    fun onPairingsCleared() {
        refreshStatus()
    }

    fun onWebRolledBack() {
        refreshStatus()
    }

    companion object {
        /** Read by the listeners only; no request or state uses them yet. */
        const val REQUEST_CODE = 0
        const val SETUP_STATE = 0
    }
}
