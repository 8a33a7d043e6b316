/*
 * Builds the settings screen from a preference XML and wires each entry to an action: toggling a
 * home-screen shortcut, choosing online or phone customer service, opening web pages, sending
 * feedback, checking for updates and switching between staging and release servers.
 * onCreatePreferences looks up and caches the preferences it needs, throwing if one is absent, and
 * registers the fragment on the default EventBus. onStart and login or account-info events both
 * run showData, which refreshes the shortcut checkbox and the account-dependent entries. The bus
 * registration made during preference creation is undone in onDestroy.
 */
package com.miui.flow.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.miui.common.utils.ShortcutUtils
import com.miui.flow.XFConstant
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.entry.XFRouterActivity
import com.miui.flow.net.XFRequestEventInfo
import com.miui.flow.util.ActionLauncher
import com.miui.flow.util.XFDiversionHelper
import com.miui.mimobile.utils.MmSettings
import com.miui.preference.TipPreference
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.NetworkUtils2
import com.miui.virtualsim.utils.PermissionUtils
import com.miui.virtualsim.utils.RegionUtils
import com.miui.virtualsim.utils.VersionUpdateMgr
import de.greenrobot.event.EventBus
import miuix.appcompat.app.AlertDialog
import miuix.preference.PreferenceFragment

/**
 * 设置界面
 */
class XFSettingFragment : PreferenceFragment(), Preference.OnPreferenceClickListener {
	/**
	 * Checked state follows whether the shortcut exists; showData resets it from ShortcutUtils on
	 * every start.
	 */
	private lateinit var shortcutPreference: CheckBoxPreference

	private lateinit var customerPreference: ListPreference

	private lateinit var updatePreference: TipPreference

	private lateinit var versionPreference: Preference

	/**
	 * Enabled, with the account id as summary, only while logged in.
	 */
	private lateinit var miidPreference: Preference

	/**
	 * Enabled only while logged in and when canChangeDevMode holds.
	 */
	private lateinit var switchEnvironmentPreference: Preference

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		setPreferencesFromResource(R.xml.xf_setting, rootKey)
		// These keys share onPreferenceClick. Shortcut and customer use change listeners instead,
		// and version and miid get no listener.
		val keys = arrayOf(
				KEY_FAQ, KEY_USER_AGREENMENT, KEY_PRIVACY_POLICY, KEY_FEEDBACK, KEY_UPDATE,
				KEY_SWITCH_ENVIRONMENT)
		for (key in keys) {
			val preference = safeFindPreference<Preference?>(key)
			preference?.onPreferenceClickListener = this
		}
		shortcutPreference = safeFindPreference(KEY_SHORTCUT)
		shortcutPreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
			override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
				val open = newValue as Boolean
				// Only a switch to on with an attached activity takes this branch; every other
				// case goes to the removal branch below.
				if (open && (activity != null)) {
					if (PermissionUtils.hasShortcutPermission(activity)) {
						ShortcutUtils.createShortcut(activity, R.string.mm_app_name, R.drawable.mm_app_icon, XFRouterActivity::class.java.name, "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME")
						shortcutPreference.isChecked = open
					} else {
						// Without permission the box stays unchecked, and the dialog's confirm
						// button opens this app's details screen so the user can grant it.
						shortcutPreference.isChecked = false
						// A dialog needs an activity window, not the application context
						val builder = AlertDialog.Builder(activity!!)
						builder.setTitle(R.string.xf_shortcut_permission_title)
						builder.setMessage(R.string.xf_shortcut_permission)
						builder.setPositiveButton(R.string.mm_confirm, object : DialogInterface.OnClickListener {
							override fun onClick(di: DialogInterface?, i: Int) {
								ActionLauncher.openAppDetails(getActivity(), getActivity()?.packageName)
							}
						})
						builder.show()
						// Returning false rejects the change, so the preference does not store the
						// true value.
						return false
					}
				} else {
					ShortcutUtils.removeShortcut(activity, R.string.mm_app_name, R.drawable.mm_app_icon, XFRouterActivity::class.java.name, "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME")
					shortcutPreference.isChecked = open
				}
				return true
			}
		}

		customerPreference = safeFindPreference(KEY_CUSTOMER)
		// The phone entry is its label followed by the number in parentheses, so the user sees the
		// number before dialing.
		val entries = arrayOf(getString(R.string.xf_settings_customer_online), getString(R.string.xf_settings_customer_phone)
				+ getString(R.string.xf_parentheses, getString(R.string.xf_settings_customer_phone_number)))
		customerPreference.entries = entries
		// "0" maps to the online entry and "1" to the phone entry, matching the order of entries
		// above.
		customerPreference.entryValues = arrayOf("0", "1")
		// The selection is reset to the online option each time the preferences are created.
		customerPreference.setValueIndex(0)
		customerPreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
			override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
				// Any value other than "1" opens the online service page through
				// XFDiversionHelper.
				if ("1" == newValue) {
					ActionLauncher.callPhone(getActivity(), getString(R.string.xf_settings_customer_phone_number))
				} else {
					val diversionHelper = XFDiversionHelper()
					diversionHelper.startDiversion(getActivity(), diversionHelper.createDiversion(
							getString(R.string.xf_settings_customer_online),
							"https://support.customer-service.example/page/index/v2?tag=cn&token=YOUR_TOKEN&groupId=YOUR_GROUP_ID",
							3))
				}
				return true
			}
		}
		updatePreference = safeFindPreference(KEY_UPDATE)
		//有新版本上线时显示"Tip"
		updatePreference.setTipVisible(VersionUpdateMgr.latestVersionCode > NetworkUtils2.getVersionCode(getActivity()))
		versionPreference = safeFindPreference(KEY_VERSION)
		versionPreference.summary = NetworkUtils2.getAppVersion(getActivity())
		miidPreference = safeFindPreference(KEY_MIID)
		switchEnvironmentPreference = safeFindPreference(KEY_SWITCH_ENVIRONMENT)
		// Paired with unregister in onDestroy, so events keep arriving while the fragment is
		// stopped but not yet destroyed.
		EventBus.getDefault().register(this)
	}

	override fun onStart() {
		super.onStart()
		// Runs on every start so that shortcut and login changes made elsewhere show when the user
		// returns.
		showData()
	}

	private fun showData() {
		shortcutPreference.isChecked = ShortcutUtils.hasShortcut(getActivity(), R.drawable.mm_app_icon,
				"com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME")
		if (XFAccountMgr.getInstance().isLogin()) {
			miidPreference.isEnabled = true
			miidPreference.summary = XFAccountMgr.getInstance().getMiId()
			switchEnvironmentPreference.isEnabled = canChangeDevMode()
		} else {
			// When logged out the miid summary is not cleared; it keeps whatever was last shown.
			miidPreference.isEnabled = false
			switchEnvironmentPreference.isEnabled = false
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		EventBus.getDefault().unregister(this)
	}

	/**
	 * EventBus calls methods named onEventMainThread on the main thread for each posted
	 * XFRequestEventInfo; only login and account-info codes trigger a refresh.
	 */
	fun onEventMainThread(eventInfo: XFRequestEventInfo) {
		if (eventInfo.getEventCode() == XFAccountMgr.eventCodeAccountLogin
				|| eventInfo.getEventCode() == XFAccountMgr.eventCodeAccountInfo) {
			showData()
		}
	}

	/**
	 * Always returns true, marking every click as handled, including keys with no branch.
	 */
	override fun onPreferenceClick(preference: Preference): Boolean {
		val key = preference.key
		if (key != null) {
			when (key) {
				// The current locale string is added as a query parameter, e.g. a Chinese (China)
				// locale gives "?language=zh_CN".
				KEY_FAQ -> ActionLauncher.openWebPage(getActivity(),
						XFConstant.URL.faqFrontEndUrl + "?language=" + getResources().getConfiguration().locale.toString(),
						getString(R.string.xf_settings_faq))
				KEY_USER_AGREENMENT      -> ActionLauncher.openWebPage(getActivity(), RegionUtils.getUserAgreementUrl(), getString(R.string.xf_settings_user_agreement), false)
				KEY_FEEDBACK             -> {
					// Starts the implicit bug-report action, with the screen title, this package
					// name and a fixed subtype as extras.
					val intent = Intent("miui.intent.action.BUGREPORT")
					intent.putExtra("appTitle", getString(R.string.xf_settings_feedback))
					intent.putExtra("packageName", getActivity()?.packageName)
					intent.putExtra("extra_subtype", "misim")
					startActivity(intent)
				}
				KEY_UPDATE               -> {
					// The tip is hidden as soon as the user asks for a check, whatever the check
					// finds.
					updatePreference.setTipVisible(false)
					VersionUpdateMgr.getInstance().checkUpdate(false)
				}
				KEY_PRIVACY_POLICY       -> ActionLauncher.openWebPage(getActivity(), RegionUtils.getPrivacyPolicyUrl(), getString(R.string.xf_settings_privacy_policy), false)
				KEY_SWITCH_ENVIRONMENT   -> {
					// Account state is reset before switching servers. The toast names the target:
					// with staging on it says "change to release success", and setStaging then
					// stores the inverse.
					XFAccountMgr.getInstance().reset()
					val stagingEnabled = MmSettings.isStagingEnabled()
					Toast.makeText(getActivity(), if (stagingEnabled) "change to release success" else "change to staging success",
							Toast.LENGTH_LONG).show()
					MmSettings.setStaging(!stagingEnabled)
				}
			}
		}
		return true
	}

	/**
	 * True only for a non-null, logged-in account on an internal build.
	 */
	private fun canChangeDevMode(): Boolean {
		val account = XFAccountMgr.getInstance().accountInfo
		return ((account != null) && account.isLoggedIn) && MmSettings.isInternalBuild()
	}

	/**
	 * Looks up a preference by key and casts it to the caller's type. It throws if the XML lacks
	 * the key, so every lateinit field is set once onCreatePreferences returns. The cast is
	 * unchecked, so a wrong type shows up as a ClassCastException where the result is assigned.
	 */
	private fun <T : Preference?> safeFindPreference(key: CharSequence): T {
		val preference: Preference? = super.findPreference(key)
		if (preference == null) {
			throw RuntimeException("findPreference cannot be null")
		}
		@Suppress("UNCHECKED_CAST")
		return preference as T
	}

	/**
	 * Keys must match those in R.xml.xf_setting; a key missing there makes onCreatePreferences
	 * throw through safeFindPreference.
	 */
	companion object {

		private const val KEY_SHORTCUT = "shortcut"
		private const val KEY_FAQ = "faq"
		private const val KEY_CUSTOMER = "customer"
		private const val KEY_USER_AGREENMENT = "user_agreement"
		private const val KEY_PRIVACY_POLICY = "privacy_policy"
		private const val KEY_FEEDBACK = "feedback"
		private const val KEY_UPDATE = "update"
		private const val KEY_VERSION = "version"
		private const val KEY_MIID = "miid"
		private const val KEY_SWITCH_ENVIRONMENT = "switch_environment"
	}
}
