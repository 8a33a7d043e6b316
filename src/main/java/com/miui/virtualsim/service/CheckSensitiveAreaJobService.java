/*
 * Runs an hourly job, while a virtual SIM is enabled, that switches the SIM off when the phone's
 * location rules it out. onStartJob loads the sensitive-area configuration if needed, then runs
 * the check on a worker thread. The checks go in order: permission, location on, mock fix,
 * address. The first that applies picks the reason type, which indexes both close-reason tables.
 * Closing the SIM cancels the job.
 */
package com.miui.virtualsim.service;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * While a virtual SIM runs, checks every so often that the phone is not in an area where it may
 * not be used. The SIM is switched off when the phone is in such an area, or when its location
 * cannot be trusted: no location permission, location off, or a mock location.
 */
public class CheckSensitiveAreaJobService extends JobService {
    private static final String TAG = "VS-CheckSensitiveArea";
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour between runs.
     */
    private static final long INTERVAL_MILLIS = 60 * 60 * 1000;

    /**
     * Why a SIM was closed, by type: 1 no location permission, 2 location off, 3 in a sensitive
     * area, 4 mock location.
     */
    private static final int TYPE_NO_PERMISSION = 1;
    private static final int TYPE_LOCATION_OFF = 2;
    private static final int TYPE_IN_SENSITIVE_AREA = 3;
    private static final int TYPE_MOCK_LOCATION = 4;

    /**
     * Indexed by reason type; slot 0 stays empty because type 0 means the SIM may stay on.
     */
    public static final int[] closedTypeTipResIds = {
            0,
            R.string.public_no_location_permission_notification,
            R.string.public_not_open_gps_location_notification,
            R.string.public_in_sensitive_area_notification,
            R.string.public_open_mock_location_notification,
    };

    /**
     * Same indexing as closedTypeTipResIds: type 3 reads slot 3, the in-sensitive-area reason,
     * which closeVirtualSim stores against the IMSI.
     */
    private static final String[] CLOSE_REASONS = {
            null,
            VirtualSimConstants.TYPE_NOT_OPEN_LOCATION_PERMISSION,
            VirtualSimConstants.TYPE_NOT_OPEN_GPS,
            VirtualSimConstants.TYPE_IN_SENSITIVE_AREA,
            VirtualSimConstants.TYPE_OPEN_MOCK_LOCATIN,
    };

    public static void schedule() {
        Context context = VirtualSimApp.getInstance();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling under the same job ID replaces any job already scheduled with it, so repeated
        // calls leave one periodic job.
        JobInfo job = new JobInfo.Builder(VirtualSimConstants.JOB_ID_CHECK_SENSITIVE_AREA,
                new ComponentName(context, CheckSensitiveAreaJobService.class))
                .setPeriodic(INTERVAL_MILLIS)
                .build();
        Log.i(TAG, "schedule result " + scheduler.schedule(job));
    }

    public static void cancel() {
        JobScheduler scheduler = (JobScheduler) VirtualSimApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(VirtualSimConstants.JOB_ID_CHECK_SENSITIVE_AREA);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(this);
        // With no enabled virtual SIM the periodic job stops itself, and returning false tells the
        // scheduler no work is pending.
        if (TextUtils.isEmpty(imsi)) {
            cancel();
            return false;
        }
        // JobService callbacks run on the main thread, so the check, which may geocode, runs on
        // its own thread and reports completion itself.
        if (SensitiveAreaManager.getInstance().hasSensitiveListCfgValid()) {
            new Thread(() -> {
                check(imsi);
                jobFinished(params, false);
            }).start();
        } else {
            // Without a valid configuration it is fetched first; on failure jobFinished with true
            // asks the scheduler to run the job again later.
            CustomRequestMgr.sendRequest(0, VirtualSimConstants.GET_SENSITIVE_AREA_CONFIG, false,
                    response -> onConfig(params, imsi, response),
                    (errCode, errMsg, response) -> jobFinished(params, true),
                    null);
        }
        // True keeps the job open until one of the paths above calls jobFinished.
        return true;
    }

    private void onConfig(JobParameters params, String imsi, JSONObject response) {
        SensitiveAreaManager.getInstance().parse(response);
        new Thread(() -> {
            check(imsi);
            jobFinished(params, false);
        }).start();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true has the scheduler retry a job stopped before it finished.
        return true;
    }

    private void check(String imsi) {
        int type = findCloseType();
        if (type != 0) {
            closeVirtualSim(imsi, type);
        }
    }

    /**
     * 0 when the SIM may stay on, otherwise the type of reason.
     */
    private int findCloseType() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return TYPE_NO_PERMISSION;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isLocationEnabled()) {
            return TYPE_LOCATION_OFF;
        }
        Location location = lastLocation(lm);
        // Without any last known fix the check cannot decide, so the SIM is left on rather than
        // closed.
        if (location == null) {
            return 0;
        }
        if (location.isMock()) {
            return TYPE_MOCK_LOCATION;
        }
        SensitiveAreaManager manager = SensitiveAreaManager.getInstance();
        if (!manager.hasLocationValid()) {
            // The address is resolved only when the manager has no valid location yet; resolve may
            // yield null, which is passed on as it is.
            manager.setAddress(resolve(location));
        }
        return manager.isInSensitiveArea() ? TYPE_IN_SENSITIVE_AREA : 0;
    }

    private static Location lastLocation(LocationManager lm) {
        Location best = null;
        // Picks the newest fix among enabled providers: a GPS fix at time 100 and a network fix at
        // time 200 gives the network one; a provider that throws SecurityException is skipped.
        for (String provider : lm.getProviders(true)) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider);
            }
        }
        return best;
    }

    private Address resolve(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(this, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first match is asked for; a null or empty result, or any exception, gives
            // null.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            Log.w(TAG, "failed to resolve the address", e);
            return null;
        }
    }

    /**
     * Records the type against the IMSI, where the home page reads it, and switches the SIM off;
     * EnableService then tells the user why.
     */
    private void closeVirtualSim(String imsi, int type) {
        Log.i(TAG, "close virtual sim, type " + type);
        try {
            String saved = CommonUtil.getSensitiveAreaOrders();
            // The orders map IMSI to reason type, and an existing entry for the IMSI is
            // overwritten. If the saved text is not valid JSON the record is skipped, but the SIM
            // is still closed below.
            JSONObject orders = TextUtils.isEmpty(saved) ? new JSONObject() : new JSONObject(saved);
            orders.put(imsi, type);
            CommonUtil.setSensitiveAreaOrders(orders.toString());
        } catch (JSONException e) {
            Log.w(TAG, "failed to record the closed order", e);
        }
        UserPreferenceManager.saveAutoCloseSimType(imsi, CLOSE_REASONS[type]);
        int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(this);
        EnableService.startService(VirtualSimApp.getInstance(), imsi, slotId, false);
        cancel();
    }
}
