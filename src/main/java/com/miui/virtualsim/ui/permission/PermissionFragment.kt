/*
 * Shows a preference screen of runtime permissions, each row with a two-line summary, a
 * granted/not-granted label and a click action. initView rebinds every row on each onResume, so
 * labels show current grants after the user returns from a system prompt or the permission editor.
 * Clicking a row that is not granted requests that permission at runtime. Clicking a granted row
 * opens the system app permission editor instead. onRequestPermissionsResult shows a tip when the
 * first requested permission was denied and the system will no longer show its prompt.
 */
package com.miui.virtualsim.ui.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.preference.Preference
import com.miui.businesshall.util.PermissionChecker
import com.miui.virtualsim.R
import miuix.preference.PreferenceFragment
import miuix.preference.TextPreference

class PermissionFragment : PreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.permission_manager, rootKey)
    }

    /**
     * initView runs here, not in onCreatePreferences, so grant states are read again each time the
     * screen returns to the foreground, for example after the permission editor closes.
     */
    override fun onResume() {
        super.onResume()
        initView()
    }

    /**
     * Row references are looked up by key in initView and reassigned on every call.
     */
    private var cameraPreference: TextPreference? = null
    private var locationPreference: TextPreference? = null
    private var calendarPreference: TextPreference? = null
    private var contactPreference: TextPreference? = null
    private var modifyContactsPreference: TextPreference? = null
    private var callLogPreference: TextPreference? = null
    private fun initView() {
        cameraPreference = findPreference("camera_permissions")
        // The summary is two lines: the usage description, then a second description string;
        // trimIndent strips the shared leading spaces and the blank first and last lines.
        val cameraDesc = """
                ${resources.getString(R.string.permission_camera_desc)}
                ${resources.getString(R.string.non_camera_permission_description)}
                """.trimIndent()
        // The !! calls require the permission_manager XML to define every key looked up here,
        // hidden rows included.
        cameraPreference!!.setSummary(cameraDesc)
        val cameraPermission =
            ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
        // The click listener below captures isPermitted, so it acts on the state read in this
        // pass; the next onResume installs a fresh listener with the new state.
        val isPermitted = cameraPermission == PackageManager.PERMISSION_GRANTED
        cameraPreference!!.setText(
            if (isPermitted) R.string.already_opened else R.string.start_to_open
        )
        // Returning false leaves the click unconsumed by this callback, so the preference's
        // default click handling still runs afterwards.
        cameraPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (!isPermitted) {
                    // Every row uses request code 100; onRequestPermissionsResult tells rows apart
                    // by permission name instead.
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
                } else {
                    openPermissionEditor()
                }
                false
            }
        locationPreference = findPreference("location_permissions")
        val locationDesc = """
                ${resources.getString(R.string.permission_access_fine_location_desc)}
                ${resources.getString(R.string.non_location_permission_description)}
                """.trimIndent()
        locationPreference!!.setSummary(locationDesc)
        val isLocationPermitted =
            ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        locationPreference!!.setText(
            if (isLocationPermitted) R.string.already_opened else R.string.start_to_open
        )
        locationPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (!isLocationPermitted) {
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        100
                    )
                } else {
                    openPermissionEditor()
                }
                false
            }
        calendarPreference = findPreference("calendar")
        val calendarDesc = """
                ${resources.getString(R.string.permission_write_calender)}
                ${resources.getString(R.string.non_read_calendar_permission_description)}
                """.trimIndent()
        calendarPreference!!.setSummary(calendarDesc)
        val isCalendarPermitted = ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED
        calendarPreference!!.setText(
            if (isCalendarPermitted) R.string.already_opened else R.string.start_to_open
        )
        calendarPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (!isCalendarPermitted) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CALENDAR),
                        100
                    )
                } else {
                    openPermissionEditor()
                }
                false
            }
        callLogPreference = findPreference("call_log")
        // The call log row is hidden, yet its summary, label and listener are still set the same
        // way as for the visible rows.
        callLogPreference?.setVisible(false)
        val callLogDesc = """
                ${resources.getString(R.string.bh_permission_read_call_log_desc)}
                ${resources.getString(R.string.non_read_call_log_permission_description)}
                """.trimIndent()
        callLogPreference!!.setSummary(callLogDesc)
        val isCallLogPermitted = ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED
        callLogPreference!!.setText(
            if (isCallLogPermitted) R.string.already_opened else R.string.start_to_open
        )
        callLogPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (!isCallLogPermitted) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CALL_LOG),
                        100
                    )
                } else {
                    openPermissionEditor()
                }
                false
            }

        contactPreference = findPreference("contact")
        // Hidden like the call log row, with the same binding.
        contactPreference?.setVisible(false)
        val contactDesc = """
                ${resources.getString(R.string.permission_contact_desc)}
                ${resources.getString(R.string.non_contacts_permission_description)}
                """.trimIndent()
        contactPreference!!.setSummary(contactDesc)
        val isContactPermitted = ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
        contactPreference!!.setText(
            if (isContactPermitted) R.string.already_opened else R.string.start_to_open
        )
        contactPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (!isContactPermitted) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        100
                    )
                } else {
                    openPermissionEditor()
                }
                false
            }

        modifyContactsPreference = findPreference("modify_contact")
        // Hidden like the call log row, with the same binding.
        modifyContactsPreference?.setVisible(false)
        val writeContactDesc = """
                ${resources.getString(R.string.mm_perm_contact_write_desc)}
                ${resources.getString(R.string.non_write_contacts_permission_description)}
                """.trimIndent()
        modifyContactsPreference!!.setSummary(writeContactDesc)
        val permission =
            ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS)
        val isModifyContactsPermitted = permission == PackageManager.PERMISSION_GRANTED
        modifyContactsPreference!!.setText(
            if (isModifyContactsPermitted) R.string.already_opened else R.string.start_to_open
        )
        modifyContactsPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (!isModifyContactsPermitted) {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_CONTACTS),
                        100
                    )
                } else {
                    openPermissionEditor()
                }
                false
            }
    }

    /**
     * Only the first permission and result are examined, which matches the one-permission array
     * each row sends.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Returns when the fragment is detached, since requireContext below would throw.
        if (context == null) {
            return
        }
        // Empty arrays can arrive when the request is interrupted, and then there is nothing to
        // inspect.
        if (permissions.isEmpty()) {
            return
        }
        if (grantResults.isEmpty()) {
            return
        }

        if (PackageManager.PERMISSION_DENIED == grantResults[0]) {
            // A denial with no rationale to show typically means the system prompt will not appear
            // again, so the user gets a tip instead of another request.
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                // descId starts as the camera text and keeps it for any permission not listed
                // below; for example, a READ_CALL_LOG denial picks the description-and-reason
                // string rather than the row's summary string.
                var descId = R.string.permission_camera_desc
                when (permissions[0]) {
                    Manifest.permission.CAMERA -> {
                        descId = R.string.permission_camera_desc
                    }
                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        descId = R.string.permission_access_fine_location_desc
                    }
                    Manifest.permission.READ_CALENDAR -> {
                        descId = R.string.permission_write_calender
                    }
                    Manifest.permission.READ_CALL_LOG -> {
                        descId = R.string.bh_permission_read_call_log_desc_and_reason
                    }
                    Manifest.permission.READ_CONTACTS -> {
                        descId = R.string.permission_contact_desc
                    }
                    Manifest.permission.WRITE_CONTACTS -> {
                        descId = R.string.mm_perm_contact_write_desc
                    }
                }
                PermissionChecker.showPermissionDeniedTip(requireContext(), descId)
            }
        }
    }

    /**
     * Opens the system app permission editor for this app's package; only rows whose permission is
     * already granted reach this call.
     */
    private fun openPermissionEditor() {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE")
        intent.putExtra("extra_pkgname", "com.miui.virtualsim")
        startActivity(intent)
    }

    companion object {
        const val TAG = "VS-UserCenterSettingFragment"
    }
}
