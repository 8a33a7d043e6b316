/*
 * Runs, on each "query network start" broadcast, the app's reaction to the current mobile country
 * code. An mcc of "460" may post a return-home reminder and cancels the location job; any other
 * mcc, for a user flagged as going abroad, logs statistics, may run the gift and
 * recommended-traffic dialog chain, and then offers either an activatable bought package or a
 * purchase recommendation. The static currentMcc, set at the start of handleCurrentMcc, is the key
 * suffix that the later static helpers and async network callbacks use for per-country flags,
 * texts and URIs. Each notice and dialog is throttled by a stored last-shown time, checked by the
 * is...Due methods and written by sendNotification or recordNotificationTime. Views that need the
 * app in front are stored as pending flags and shown on a later pass.
 */
package com.miui.virtualsim.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.OperatorInfo;
import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.IOUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.task.GiftTrafficRequestTask;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.ErrorCode;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.service.GiftPurchaseViewService;
import com.miui.virtualsim.service.LocationJobService;
import com.miui.virtualsim.service.NotificationPageService;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.ui.BillsInfoActivity;
import com.miui.virtualsim.ui.GiftPurchaseActivity;
import com.miui.virtualsim.ui.GuidePageActivity;
import com.miui.virtualsim.ui.MainActivity;
import com.miui.virtualsim.utils.NetworkUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.SimInfoUtils;
import com.miui.virtualsim.utils.StatisticsUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.SimTaskRunner;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.NotificationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManagerEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryNetworkReceiver extends BroadcastReceiver {
    private static String logTag = "VS-QueryNetworkReceiver";
    /**
     * 86,400,000 ms. isRecordTimeElapsed compares against it with >=, while isDailyRecordExpired
     * and isRegisteredGiftDue use a strict >.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * While this is null, findActivatablePackage matches packages by the first three digits of the
     * current IMSI instead of by operator numerics.
     */
    ArrayList<OperatorInfo> operatorInfoList = null;
    /**
     * Static, so it is shared by all instances and outlives the receiver that set it. The static
     * helpers and the network callbacks read it after handleCurrentMcc returns, so it must be set
     * before any of them run.
     */
    public static String currentMcc;
    /**
     * Bounds retryGiftTrafficRequest: the counter values 0, 1 and 2 pass the test, so at most
     * three fetchSkbInfo calls follow one registered-gift request.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * A new counter is created each time a registered-gift request starts, so the three-retry
     * budget restarts with every attempt.
     */
    AtomicInteger retryCounter;

    /**
     * Entry point. A null intent or any action other than the query-start action does nothing
     * beyond logging. An empty mcc leaves currentMcc at whatever an earlier broadcast set.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.i(logTag, "onReceive action is " + action);
        if (AppConstants.DEBUG) {
            Log.i(logTag, "current time is  " + System.currentTimeMillis());
        }
        if ("com.miui.virtualsim.query.network.start.action".equals(action)) {
            // The pending tasks are handed to a worker thread and not awaited, so they may still
            // be running while the mcc below is handled on this thread.
            ThreadUtils.execute(SimTaskRunner::runPendingTasks);
            String mcc = SimServiceManager.getInstance().getCurrentMcc();
            if (!TextUtils.isEmpty(mcc)) {
                Log.i(logTag, "current mcc is " + mcc);
                handleCurrentMcc(context, mcc);
            } else {
                Log.i(logTag, "current mcc is empty");
            }
        }
    }

    /**
     * Splits on the mcc. "460" is handled and returns early, without recordMcc. Any other mcc goes
     * through the go-abroad chain when the user is flagged as going abroad, and then to recordMcc
     * unless that chain returns first.
     */
    private void handleCurrentMcc(Context context, String mcc) {
        // Set first, because every helper called below, and the callbacks that arrive later, read
        // the static field instead of the parameter.
        currentMcc = mcc;
        if ("460".equals(mcc)) {
            UserPreferenceManager.saveIsMainLandUserFlag(context, true);
            // The reminder needs an activated virtual SIM, a reminder not switched off, and a
            // reminder not yet shown. showReturnHomeNotification then applies its own three-day
            // throttle.
            if (NetworkUtils2.hasActivatedVirtualSim() && !NetworkUtils2.isReturnHomeReminderDisabled()
                    && !NetworkUtils2.isReturnHomeReminderShown()) {
                String miroamingImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                // Without braces this if guards only the next call. A virtual-SIM IMSI whose first
                // three digits are anything but "460" gets the reminder; one starting with "460"
                // does not.
                if (!miroamingImsi.startsWith("460"))
                showReturnHomeNotification(context, miroamingImsi);
            }
            // The location job is cancelled on every "460" pass, whether or not the reminder was
            // posted.
            LocationJobService.cancel();
            return;
        }

        // Users not flagged as going abroad skip everything below and only have the mcc recorded.
        if (UserPreferenceManager.isGoAbroadUser(context)) {
            Log.i(logTag, "isGoAbroadUser");
            NetworkUtils2.updateAbroadState();
            NetworkUtils2.updateAbroadTime();
            if (NetworkUtils2.isProtocolAgreed()) {
                NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_ABROAD, AppConstants.STAT_KEY_ABROAD_USER, NetworkUtils2.getCommonParams());
                // The DAU report is gated once a day per country: the record time is looked up
                // under KEY_DAU_RECORD_TIME_PREFIX plus the mcc.
                if (NetworkUtils2.isNetworkAvailable(context) && isDailyRecordExpired(currentMcc)) {
                    NetworkRequestMgr.getInstance().reportDau(currentMcc);
                }
            } else {
                // Without consent, only a timestamp is kept, and it is rewritten at most once a
                // day. If it was written 20 hours ago nothing happens; at 24 hours or more it is
                // set to now.
                if (isRecordTimeElapsed(AppConstants.UNAGREED_PROTOCOL_RECORD_KEY)) {
                    UserPreferenceManager.saveRecordTime(VirtualSimApp.getInstance(), AppConstants.UNAGREED_PROTOCOL_RECORD_KEY, System.currentTimeMillis());
                }
            }

            // The dialog chain runs only when the SIM country is "CN" and a network is up.
            // Otherwise it is skipped, but the activation or purchase offers below still run.
            if ("CN".equals(RegionUtils.getSimCountryIso()) && NetworkUtils2.isNetworkAvailable(context)) {
                // Order of preference: first a view saved as pending by an earlier background
                // attempt. Then, if there is no consent or no account, the unregistered-gift
                // prompt. With consent and an account, the registered-gift request. The pending
                // key is the saved type followed by the mcc.
                String showGiftPurchaseViewType = UserPreferenceManager.getGiftPurchaseViewType();
                if (UserPreferenceManager.getNeedShowGiftPurchaseViewFlag(showGiftPurchaseViewType + currentMcc)) {
                    Log.i(logTag, "have unshow dialog");
                    showGiftPurchaseView(context, showGiftPurchaseViewType, currentMcc);
                } else if (!NetworkUtils2.isProtocolAgreed()) {
                    Log.i(logTag, "have not agreed protocal");
                    promptUnregisteredGiftTraffic(context);
                } else if (VirtualSimAccountManager.getInstance().getMiroamingAccount() != null) {
                    Log.i(logTag, "have logined in mi account");
                    if (isRegisteredGiftDue(currentMcc)) {
                        retryCounter = new AtomicInteger();
                        Log.i(logTag, "RequestGiftTraffic");
                        // The show time is recorded before the request is sent, so a failed or
                        // empty reply still blocks the next attempt for the isRegisteredGiftDue
                        // interval.
                        UserPreferenceManager.recordNotificationTime(VirtualSimApp.getInstance(), "showRegisterGiftTrafficViewFlag" + currentMcc, VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
                        // Without a secret key, the callback installed by requestSecretKey fetches
                        // the gift once the key arrives with code 0, and GiftTrafficRequestTask is
                        // queued on a worker thread. With a key, the gift is fetched at once.
                        if (!AccountStateManager.getInstance().hasSecretKey()) {
                            requestSecretKey();
                            postGiftTrafficEvent();
                        } else {
                            NetworkRequestMgr.getInstance().getGiftTraffic(currentMcc, 1, this::onGiftTrafficResponse);
                        }
                    }
                } else {
                    Log.i(logTag, "have not login mi account");
                    promptUnregisteredGiftTraffic(context);
                }
            }

            // Returning here also skips recordMcc, so go-abroad users with the virtual SIM on
            // never reach the statistics call at the end.
            if (MiuiSettings.VirtualSim.isVirtualSimEnabled(context)) {
                Log.i(logTag, "VirtualSim is enabled");
                return;
            }

            // An activatable bought package takes priority; the purchase recommendation is sent
            // only when none is found.
            PurchasedTrafficPackageInfo purchaseableTrafficPackage = findActivatablePackage();
            if (purchaseableTrafficPackage != null) {
                showActivatedNotification(context, purchaseableTrafficPackage);
                Log.i(logTag, "have CanBeActivatedTrafficPackage");
            } else {
                sendRecommendPurchasedNotification(context);
            }
        }
        StatisticsUtils.recordMcc(context, currentMcc);
    }

    /**
     * Bound as a method reference so that the async reply is handled with whatever currentMcc
     * holds when the reply arrives.
     */
    private void onGiftTrafficResponse(JSONObject json) {
        handleGiftTrafficResponse(json, currentMcc);
    }

    /**
     * Shows the experience-gift view only before the fixed deadline, only for the hard-coded mcc
     * set, and only when isUnregisteredGiftDue allows it. Any other case is silent.
     */
    private void promptUnregisteredGiftTraffic(Context context) {
        HashSet<String> supportedMccSet = getSupportedMccSet();
        if (isBeforeGiftDeadline() && supportedMccSet.contains(currentMcc)) {
            Log.i(logTag, "before deadline and in support country");
            if (isUnregisteredGiftDue(currentMcc)) {
                Log.i(logTag, "ShowGiftExperienceView");
                // The time is recorded before the view is shown. If the app is in the background,
                // the view becomes a pending flag and the 15-day throttle still restarts.
                UserPreferenceManager.recordNotificationTime(VirtualSimApp.getInstance(), "showUnregisterGiftTrafficViewFlag" + currentMcc, VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
                NetworkUtils2.recordEvent("showUnregisterGiftTrafficViewFlag", "should_show_dialog", NetworkUtils2.getCommonParams());
                showGiftPurchaseView(context, "showUnregisterGiftTrafficViewFlag", currentMcc);
            }
        }
    }

    /**
     * True once at least a day has passed since the stored time for key. For example, a stamp
     * exactly 86,400,000 ms old already counts as elapsed.
     */
    public boolean isRecordTimeElapsed(String key) {
        long latestTime = UserPreferenceManager.getRecordTime(VirtualSimApp.getInstance(), key);
        return (System.currentTimeMillis() - latestTime >= ONE_DAY_MILLIS);
    }

    /**
     * Throttled to one notice every three days under the "actived_notification" flag. Tapping it
     * opens the bill page for the package's SIM info id, with order_type 1.
     */
    public void showActivatedNotification(Context context, PurchasedTrafficPackageInfo purchaseableTrafficPackage) {
        if (!isNotificationDue(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_ACTIVED,
                "actived_notification")) {
            return;
        }
        Intent notifyIntent = new Intent(context, BillsInfoActivity.class);
        notifyIntent.putExtra("order_type", 1);
        notifyIntent.putExtra("simInfoId", purchaseableTrafficPackage.getSimInfoId());
        notifyIntent.putExtra("launchfrom", "actived_notification");
        // Request code 103 keeps this pending intent apart from the code-0 return-home one, which
        // targets the same activity. Intent matching ignores extras, so a shared code would let
        // the later one's extras replace the earlier one's.
        PendingIntent activeIntent = PendingIntent.getActivity(context, 103, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android O on, the builder is given the package name as its channel id; older
        // releases use the channel-less constructor.
        Notification.Builder notifyBuilder = DeviceUtils.isAtLeastO() ? (new android.app.Notification.Builder(context, context.getPackageName())) :
                new android.app.Notification.Builder(context);
        Notification notification = notifyBuilder.setAutoCancel(false)
                .setContentIntent(activeIntent)
                .setContentTitle(context.getString(R.string.activate_sim_notification_content_title))
                .setContentText(context.getString(R.string.activate_sim_notification_content_title))
                .setSmallIcon(R.drawable.noti_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setColor(context.getResources().getColor(R.color.noti_small_icon_bg))
                .build();
        // Plain assignment replaces every flag bit the builder set. The posted notice therefore
        // auto-cancels on tap despite setAutoCancel(false).
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationUtils.applyStyle(notification, true);
        // Posting also stamps the "actived_notification" time, and that stamp is what
        // isNotificationDue reads on the next pass.
        sendNotification(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_ACTIVED, "actived_notification", notification);
        NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_NOTIFICATION, AppConstants.STAT_ACTIVATED_NOTIFICATION, NetworkUtils2.getCommonParams());
    }

    /**
     * Types other than "showRecomContinueUseViewFlag" need the app in the foreground. Otherwise
     * the type and a pending flag keyed type plus mcc are saved, and a service is started instead
     * of the activity. "showRecomContinueUseViewFlag" always launches the activity directly.
     */
    public static void showGiftPurchaseView(Context context, String giftPurchaseViewType, String mcc) {
        if (!"showRecomContinueUseViewFlag".equals(giftPurchaseViewType)
                && !VirtualSimApp.isAppInForeground()) {
            UserPreferenceManager.saveNeedShowGiftPurchaseViewFlag(giftPurchaseViewType + mcc);
            UserPreferenceManager.saveGiftPurchaseViewType(giftPurchaseViewType);
            // The saved flag is what handleCurrentMcc checks first on a later broadcast, so the
            // view is retried there until it is finally shown in the foreground.
            GiftPurchaseViewService.start(context, giftPurchaseViewType, mcc);
            return;
        }
        if (!"showRecomContinueUseViewFlag".equals(giftPurchaseViewType)) {
            // The pending flag is cleared only when the activity is launched, so a shown view is
            // not repeated by the pending check.
            UserPreferenceManager.deleteNeedShowGiftPurchaseViewFlag(giftPurchaseViewType + mcc);
        }
        GiftPurchaseActivity.launch(context, giftPurchaseViewType);
    }

    /**
     * In the background, the method saves a pending flag and the intent URI under currentMcc,
     * starts NotificationPageService and returns. In the foreground, it builds the guide page
     * text, clears those saved values and launches the page.
     */
    public static void showGuideView(Context context, String intentUri, String launchFrom) {
        if (!VirtualSimApp.isAppInForeground()) {
            UserPreferenceManager.saveNeedShowGuideViewFlag("showOutboundGuideViewFlag");
            UserPreferenceManager.saveRecommendPurchaseUri(currentMcc, intentUri);
            NotificationPageService.start(context, launchFrom);
            return;
        }
        if (NetworkUtils2.isProtocolAgreed()) {
            NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_NOTIFICATION,  launchFrom,
                    NetworkUtils2.getCommonParams());
        }
        String textContent = null;
        // Only the OTA and outbound launch sources have overridable text; any other source keeps
        // the three resource strings.
        if (AppConstants.LAUNCH_FROM_OTA_GUIDE.equals(launchFrom)) {
            textContent = UserPreferenceManager.getTextContent("otaGuideView");
        } else if (AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE.equals(launchFrom)) {
            textContent = UserPreferenceManager.getTextContent("outboundGuideView");
        }
        String title = context.getString(R.string.app_name);
        String content = context.getString(R.string.welcome_description);
        String btnText = context.getString(R.string.outbound_guide_view_btn);
        // If the stored text is not valid JSON the constructor throws, and all three fields keep
        // their resource defaults. A valid object that lacks a key falls back for that key only.
        try {
            if (!TextUtils.isEmpty(textContent)) {
                JSONObject json = new JSONObject(textContent);
                title = json.optString("title", context.getString(R.string.app_name));
                content = json.optString("content",
                        context.getString(R.string.welcome_description));
                btnText = json.optString("buttonText",
                        context.getString(R.string.outbound_guide_view_btn));
            }
        } catch (JSONException e) {
            Log.w(logTag, "failed to parse guide view msg", e);
        }

        // The pending flag and saved URI are cleared before launching, so a later isQuerying call
        // returns false for this country.
        UserPreferenceManager.deleteNeedShowGuideViewFlag("showOutboundGuideViewFlag");
        UserPreferenceManager.deleteRecommendPurchaseUri(currentMcc);
        Intent giftIntent = new Intent(context, GuidePageActivity.class);
        giftIntent.putExtra("launchfrom", launchFrom);
        giftIntent.putExtra("guide_view_title", title);
        giftIntent.putExtra("guide_view_content", content);
        giftIntent.putExtra("guide_view_btn_text", btnText);
        giftIntent.putExtra("intentUri", intentUri);
        giftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(giftIntent);
        // The time is always stored under LAUNCH_FROM_OUTBOUND_GUIDE, whatever launchFrom was, and
        // isAlmostUsedOvertimeDue reads that same entry. The OTA guide therefore restarts the
        // outbound guide's 15-day wait as well.
        UserPreferenceManager.recordNotificationTime(VirtualSimApp.getInstance(),
                AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE, VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED);
    }

    /**
     * With a URI, the tap fires a PURCHASE action on that URI; with null, it opens MainActivity.
     * Title and content may be replaced by stored JSON, and the notice shares its id with
     * showPurchasedSimNotification, so one replaces the other.
     */
    public static void showPurchasedNotification(Context context, String purchasePageUri) {
        Intent notifyIntent = null;
        if (purchasePageUri != null) {
            notifyIntent = new Intent("com.miui.virtualsim.action.PURCHASE",
                    Uri.parse(purchasePageUri));
        } else {
            notifyIntent = new Intent(context, MainActivity.class);
        }
        notifyIntent.putExtra("launchfrom", "click_abroad_purchased_notification");
        PendingIntent activeIntent = PendingIntent.getActivity(context, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationMsg = UserPreferenceManager.getTextContent("recommendPurchasenotification");
        String title = context.getString(R.string.purchased_sim_notification_title);
        String content = context.getString(R.string.purchased_sim_notification_content);
        try {
            // Only null is skipped here. An empty stored string reaches the JSONObject
            // constructor, fails to parse, and leaves both default texts in place.
            if (notificationMsg != null) {
                JSONObject json = new JSONObject(notificationMsg);
                title = json.optString("notificationTitle",
                        context.getString(R.string.purchased_sim_notification_title));
                content = json.optString("notificationContent",
                        context.getString(R.string.purchased_sim_notification_content));
            }
        } catch (JSONException e) {
            Log.w(logTag, "failed to parse notificationMsg", e);
        }
        Notification.Builder notifyBuilder = DeviceUtils.isAtLeastO() ? (new android.app.Notification.Builder(context, context.getPackageName())) :
                new android.app.Notification.Builder(context);
        Notification notification = notifyBuilder.setAutoCancel(false)
                .setContentIntent(activeIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.noti_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setColor(context.getResources().getColor(R.color.noti_small_icon_bg))
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Assignment replaces any default the builder set, so sound is the only default applied.
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationUtils.applyStyle(notification, true);
        sendNotification(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED, "purchased_notification", notification);
        if (NetworkUtils2.isProtocolAgreed()) {
            NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_NOTIFICATION, AppConstants.STAT_PURCHASED_NOTIFICATION, NetworkUtils2.getCommonParams());
        }
    }

    /**
     * The extras are put on the caller's Intent itself, since it is not copied. Request code 109
     * keeps this PendingIntent apart from the others built in this class.
     */
    public static void showPurchasedAgainNotification(Context context, Intent intent, String traffic_type) {
        Intent launchIntent = intent;
        launchIntent.putExtra("launchfrom", "click_purchased_again_before_duetime_notification");
        launchIntent.putExtra("notifyId",
                VirtualSimConstants.NOTIFY_PURCHASED_AGAIN_BEFORE_DUETIME);
        PendingIntent activeIntent = PendingIntent.getActivity(context,
                109,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationMsg;
        String title;
        String content;
        String btnLabel;
        // "almostExhaust" selects the top-up texts; any other value, null included, selects the
        // renewal texts. Each branch has its own stored JSON override and its own button label.
        if ("almostExhaust".equals(traffic_type)) {
            notificationMsg = UserPreferenceManager.getTextContent("almostExhaustNotification");
            title = context.getResources().getString(R.string.purchased_traffic_pack_again_notification_title);
            content = context.getResources().getString(R.string.purchased_traffic_pack_again_notification_content);
            btnLabel = context.getResources().getString(R.string.supplement_right_now);
            try {
                if (notificationMsg != null) {
                    JSONObject json = new JSONObject(notificationMsg);
                    title = json.optString("notificationTitle",
                            context.getResources().getString(R.string.purchased_traffic_pack_again_notification_title));
                    content = json.optString("notificationContent",
                            context.getResources().getString(R.string.purchased_traffic_pack_again_notification_content));
                }
            } catch (JSONException e) {
                Log.w(logTag, "failed to parse exhaust notificationMsg", e);
            }
        } else {
            notificationMsg = UserPreferenceManager.getTextContent("almostUsedOvertimeNotification");
            title = context.getResources().getString(R.string.purchased_again_notification_title);
            content = context.getResources().getString(R.string.purchased_again_notification_content);
            btnLabel = context.getResources().getString(R.string.renewal_right_now);
            try {
                if (notificationMsg != null) {
                    JSONObject json = new JSONObject(notificationMsg);
                    title = json.optString("notificationTitle",
                            context.getResources().getString(R.string.purchased_again_notification_title));
                    content = json.optString("notificationContent",
                            context.getResources().getString(R.string.purchased_again_notification_content));
                }
            } catch (JSONException e) {
                Log.w(logTag, "failed to parse overtime notificationMsg", e);
            }
        }
        // Sets a "miui.showAction" extra of true on the notification.
        Bundle b = new Bundle();
        b.putBoolean("miui.showAction", true);
        Notification.Builder notifyBuilder;
        if (DeviceUtils.isAtLeastO()) {
            notifyBuilder = new Notification.Builder(context, context.getPackageName());
        } else {
            notifyBuilder = new Notification.Builder(context);
        }
        if (title != null) {
            notifyBuilder.setContentTitle(title);
        }
        // The action button reuses the content PendingIntent, so tapping the button and tapping
        // the body both open the same screen.
        notifyBuilder.setContentText(content)
                .setContentIntent(activeIntent)
                .setSmallIcon(R.drawable.noti_small_icon).setAutoCancel(false)
                .setExtras(b)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setColor(context.getResources().getColor(R.color.noti_small_icon_bg))
                .addAction(R.drawable.icon, btnLabel, activeIntent);
        Notification notification = notifyBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationUtils.applyStyle(notification, true);
        // Unlike most notices here, the statistics event is recorded whether or not the protocol
        // was agreed.
        sendNotification(VirtualSimConstants.NOTIFY_PURCHASED_AGAIN_BEFORE_DUETIME, "purchased_again_before_duetime_notification", notification);
        NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_NOTIFICATION,
                "purchased_again_before_duetime_notification", NetworkUtils2.getCommonParams());

    }

    /**
     * Opens MainActivity from the non-roaming source. It uses the same id as
     * showPurchasedNotification, and its throttle time is stamped under
     * LAUNCH_FROM_NON_MI_ROAMING_NOTIFICATION.
     */
    public static void showPurchasedSimNotification(Context context) {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("launchfrom", AppConstants.LAUNCH_FROM_NON_MI_ROAMING_NOTIFICATION);
        PendingIntent activeIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.purchased_sim_notification_title_2);
        String content = context.getString(R.string.purchased_sim_notification_content_2);
        Notification.Builder notifyBuilder = DeviceUtils.isAtLeastO() ? (new android.app.Notification.Builder(context, context.getPackageName())) :
                new android.app.Notification.Builder(context);
        Notification notification = notifyBuilder.setAutoCancel(false)
                .setContentIntent(activeIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.noti_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setColor(context.getResources().getColor(R.color.noti_small_icon_bg))
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationUtils.applyStyle(notification, true);
        sendNotification(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED, AppConstants.LAUNCH_FROM_NON_MI_ROAMING_NOTIFICATION, notification);
        if (NetworkUtils2.isProtocolAgreed()) {
            NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_NOTIFICATION,
                    AppConstants.LAUNCH_FROM_NON_MI_ROAMING_NOTIFICATION, NetworkUtils2.getCommonParams());
        }
    }

    /**
     * Does nothing without the phone-state permission. Otherwise it runs two independent checks: a
     * roaming notice when the data slot roams, and, for SIM country "ID", a product request or an
     * offline recommendation.
     */
    public void sendRecommendPurchasedNotification(Context context) {
        if (!PermissionUtils.hasPhoneStatePermission()) {
            Log.w(logTag, "prepareSendRecommendPurchasedNotification fail,have not READ_PHONE_STATE permission");
            return;
        }

        // Roaming is tested only on the default data slot, not on every SIM.
        int dataFlowSlotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
        boolean isNetworkRoaming = TelephonyManagerEx.getDefault().isNetworkRoamingForSlot(dataFlowSlotId);
        // All three conditions must hold, and the three-day throttle is read under the non-roaming
        // flag.
        if (isNetworkRoaming && NetworkUtils.isMiroamingNetworkAvailable() &&
                isNotificationDue(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED,
                        AppConstants.LAUNCH_FROM_NON_MI_ROAMING_NOTIFICATION)) {
            showPurchasedSimNotification(context);
            // The "purchased_notification" stamp is written as well. The "ID" check below reads
            // that same flag, so right after this notice it returns early for the next three days.
            UserPreferenceManager.recordNotificationTime(context,
                    "purchased_notification", VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED);
            Log.i(logTag, "is using non mi roaming traffic");
        }

        String curSimCountryIso = RegionUtils.getSimCountryIso();
        if ("ID".equals(curSimCountryIso)) {
            if (!isNotificationDue(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED,
                    "purchased_notification")) {
                Log.i(logTag, "Notification disabled or unreach time");
                return;
            }
            // Online and with consent, only the product lookup for currentMcc is requested here.
            // Offline or without consent, the asset country list decides whether a recommendation
            // is shown locally.
            if (NetworkUtils2.isProtocolAgreed() && NetworkUtils2.isNetworkAvailable(context)) {
                NetworkRequestMgr.getInstance().getProductDetailByMcc(currentMcc);
            } else {
                // An mcc missing from the asset list, or an empty set after a read failure, ends
                // the method with nothing shown.
                if (!(readCountryMccList(context).contains(currentMcc))) {
                    return;
                }
                // The guide page wins while its 15-day window is open. Otherwise the plain notice
                // is posted, unless show-once mode is on.
                if (isAlmostUsedOvertimeDue()) {
                    showGuideView(context, null, AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE);
                } else if (!NetworkUtils2.isShowOnceMode()) {
                    showPurchasedNotification(context, null);
                }
            }
        }
    }

    private void retryGiftTrafficRequest() {
        // getAndIncrement returns the old value, so the calls made when it is 0, 1 and 2 fetch
        // again, and the call at 3 and all later ones do nothing.
        if (retryCounter.getAndIncrement() < MAX_RETRY_COUNT) {
            NetworkRequestMgr.getInstance().fetchSkbInfo();
        }
    }

    private void postGiftTrafficEvent() {
        ThreadUtils.execute(new GiftTrafficRequestTask());
    }

    /**
     * Installs the callback that finishes a gift request once a secret key is obtained. Code 0
     * fetches the gift, ERR_CODE_NEED_UPDATE_SKB retries through retryGiftTrafficRequest, and all
     * other codes and errors are dropped.
     */
    private void requestSecretKey() {
        NetworkRequestMgr.getInstance().setSecretKeyCallback(new NetworkRequestMgr.SecretKeyCallback() {
            private void handleSecretKeyResponse(JSONObject json) {
                handleGiftTrafficResponse(json, currentMcc);
            }

            @Override
            public void onSecretKeyResult(int retCode) {
                if (retCode == 0) {
                    // The gift reply goes to the same handler as the direct request, keyed by
                    // currentMcc as it is when the reply arrives.
                    NetworkRequestMgr.getInstance().getGiftTraffic(currentMcc, 1, this::handleSecretKeyResponse);
                }
            }

            @Override
            public void onSecretKeyResultWithData(int retCode, JSONObject json) {
                if (retCode == ErrorCode.ERR_CODE_NEED_UPDATE_SKB) {
                    retryGiftTrafficRequest();
                }
            }

            @Override
            public void onSecretKeyError(int error) {
            }
        });
    }

    /**
     * A missing errCode reads as -1, and any code not listed below is ignored. On 0 with a data
     * object, the reply is stored as giftTrafficJson and the registered-gift view is shown. On 1,
     * recommended traffic is fetched if it is due.
     */
    private void handleGiftTrafficResponse(JSONObject json, String mcc) {
        Log.i(logTag, "getGiftTrafficResponse: " + json);
        int errCode = json.optInt("errCode", -1);
        switch (errCode) {
            case 0:
                //recv REGISTER_GIFT_TRAFFIC msg
                JSONObject reply = json.optJSONObject("data");
                if (reply != null) {
                    Log.i(logTag, "showREGISTER_GIFT_TRAFFIC_VIEW");
                    UserPreferenceManager.saveTextContent("giftTrafficJson", reply.toString());
                    NetworkUtils2.recordEvent("showRegisterGiftTrafficViewFlag", "should_show_dialog", NetworkUtils2.getCommonParams());
                    showGiftPurchaseView(VirtualSimApp.getInstance(), "showRegisterGiftTrafficViewFlag", mcc);
                }
                break;
            case 1:
                if (isRecomTrafficDue(mcc)) {
                    Log.i(logTag, "getRecomTrafficByMcc");
                    // The time is recorded before the request is sent, so the recommendation waits
                    // out its 15-day throttle even when the reply fails.
                    UserPreferenceManager.recordNotificationTime(VirtualSimApp.getInstance(), "showRecomTrafficViewFlag" + currentMcc, VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
                    NetworkRequestMgr.getInstance().getRecomTrafficByMcc(mcc, this::onRecomTrafficResponse);
                }
                break;
            // The key data needs refreshing, so the bounded retry runs.
            case ErrorCode.ERR_CODE_NEED_UPDATE_SKB:
                retryGiftTrafficRequest();
                break;
        }
    }

    private void onRecomTrafficResponse(JSONObject json) {
        handleRecomTrafficResponse(json, currentMcc);
    }

    /**
     * The data object is stored as recomTrafficJson before the view is shown. An errCode other
     * than 0 is only logged, and errCode 0 without data does nothing.
     */
    private void handleRecomTrafficResponse(JSONObject json, String mcc) {
        Log.i(logTag, "getRecomTrafficByMccResponse: " + json);
        int errCode = json.optInt("errCode", -1);
        if (errCode == 0) {
            JSONObject reply = json.optJSONObject("data");
            if (reply != null) {
                Log.i(logTag, "showRECOM_TRAFFIC_VIEW");
                UserPreferenceManager.saveTextContent("recomTrafficJson", reply.toString());
                NetworkUtils2.recordEvent("showRecomTrafficViewFlag", "should_show_dialog", NetworkUtils2.getCommonParams());
                showGiftPurchaseView(VirtualSimApp.getInstance(), "showRecomTrafficViewFlag", mcc);
            }
        } else {
            Log.e(logTag, "failed to getRecomTrafficByMcc, response is " + json);
        }
    }

    /**
     * Each line of the asset is added exactly as read, without trimming, so stray spaces would not
     * match an mcc. A read failure is printed and the method returns the lines read so far,
     * possibly none.
     */
    public HashSet<String> readCountryMccList(Context context) {
        HashSet<String> mccSet = new HashSet<>();
        InputStreamReader reader = null;
        BufferedReader buffer = null;
        try {
            InputStream is = context.getAssets().open("country_mcc.txt");
            reader = new InputStreamReader(is);
            buffer = new BufferedReader(reader);
            String line = null;
            while ((line = buffer.readLine()) != null) {
                mccSet.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both wrappers are closed quietly in the finally block, so a failure while closing
            // cannot hide the result.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(buffer);
        }
        return mccSet;
    }

    /**
     * Both calendars use the GMT+8 zone, and before() compares instants, so the result does not
     * depend on the device's time zone.
     */
    private boolean isBeforeGiftDeadline() {
        Calendar deadline = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        deadline.set(2018, 5, 1, 0, 0, 0);

        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        return current.before(deadline);
    }

    /**
     * A new set is built on every call; membership is an exact string match against currentMcc.
     */
    private HashSet<String> getSupportedMccSet() {
        HashSet<String> supportedMccSet = new HashSet<>();
        supportedMccSet.add("454");
        supportedMccSet.add("455");
        supportedMccSet.add("466");
        supportedMccSet.add("440");
        supportedMccSet.add("441");
        supportedMccSet.add("520");
        supportedMccSet.add("510");
        supportedMccSet.add("505");
        supportedMccSet.add("222");
        supportedMccSet.add("525");
        supportedMccSet.add("450");
        return supportedMccSet;
    }

    /**
     * Throttled to one notice every three days. The bill page is opened for the SIM info id that
     * matches the virtual SIM's IMSI, with order_type 1.
     */
    public void showReturnHomeNotification(Context context, String miroamingImsi) {
        if (!isNotificationDue(VirtualSimConstants.NOTIFY_RETURN_HOME,
                "return_home_notification")) {
            return;
        }
        Intent notifyIntent = new Intent(context, BillsInfoActivity.class);
        long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(miroamingImsi);
        notifyIntent.putExtra("order_type", 1);
        notifyIntent.putExtra("simInfoId", simInfoId);
        notifyIntent.putExtra("launchfrom", "return_home_notification");
        // Request code 0 is shared with the purchase notices, but those target other activities,
        // so the PendingIntents differ.
        PendingIntent activeIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notifyBuilder = DeviceUtils.isAtLeastO() ? (new android.app.Notification.Builder(context, context.getPackageName())) :
                new android.app.Notification.Builder(context);
        Notification notification = notifyBuilder.setAutoCancel(false)
                .setContentIntent(activeIntent)
                .setContentTitle(context.getString(R.string.disable_virtualsim_notification_title))
                .setContentText(context.getResources().getString(R.string.disable_virtualsim_notification_content))
                .setSmallIcon(R.drawable.noti_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setColor(context.getResources().getColor(R.color.noti_small_icon_bg))
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationUtils.applyStyle(notification, true);
        sendNotification(VirtualSimConstants.NOTIFY_RETURN_HOME, "return_home_notification", notification);
        NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_NOTIFICATION, AppConstants.STAT_RETURN_HOME_NOTIFICATION, NetworkUtils2.getCommonParams());
    }

    /**
     * A stored value equal to DISABLE_NOTIFICATION_FLAG means the user switched this notice off.
     * Otherwise it is due once more than 259,200,000 ms, three days, has passed. At exactly three
     * days it is still not due.
     */
    public static boolean isNotificationDue(int notificationType, String notificationFlag) {
        long latestTime = UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(), notificationFlag, notificationType);
        if (latestTime == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG) {
            return false;
        } else {
            return (System.currentTimeMillis() - latestTime > 259200000L);
        }
    }

    /**
     * A stamp exactly one day old is not yet expired, because the test is strictly greater.
     */
    public static boolean isDailyRecordExpired(String mcc) {
        long lastRecordTime = UserPreferenceManager.getRecordTime(VirtualSimApp.getInstance(),
                AppConstants.KEY_DAU_RECORD_TIME_PREFIX + mcc);
        return (System.currentTimeMillis() - lastRecordTime) > ONE_DAY_MILLIS;
    }

    /**
     * Reads the entry that showGuideView stamps. In show-once mode it is due only while the stored
     * time is negative. Otherwise the wait is 1,296,000,000 ms, fifteen days, so a page shown 14
     * days ago is not due.
     */
    public static boolean isAlmostUsedOvertimeDue() {
        long latestTime = UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(),
                AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE, VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED);
        if (latestTime == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG) {
            return false;
        }
        if (NetworkUtils2.isShowOnceMode()) {
            return latestTime < 0;
        }
        return (System.currentTimeMillis() - latestTime > 1296000000L);
    }

    /**
     * The same rule as isAlmostUsedOvertimeDue, but keyed per country: the unregistered flag name
     * followed by the mcc, with the gift activity type.
     */
    public static boolean isUnregisteredGiftDue(String mcc) {
        long latestTime = UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(),
                "showUnregisterGiftTrafficViewFlag" + mcc, VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
        if (latestTime == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG) {
            return false;
        }
        if (NetworkUtils2.isShowOnceMode()) {
            return latestTime < 0;
        }
        return (System.currentTimeMillis() - latestTime > 1296000000L);
    }

    /**
     * Keyed per country like the other gift checks, but outside show-once mode the wait is one day
     * instead of fifteen.
     */
    public static boolean isRegisteredGiftDue(String mcc) {
        long latestTime = UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(),
                "showRegisterGiftTrafficViewFlag" + mcc, VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
        if (latestTime == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG) {
            return false;
        }
        if (NetworkUtils2.isShowOnceMode()) {
            return latestTime < 0;
        }
        return (System.currentTimeMillis() - latestTime > ONE_DAY_MILLIS);
    }

    /**
     * Per-country 15-day throttle for the recommended-traffic view; handleGiftTrafficResponse
     * writes this stamp just before it sends the request.
     */
    public static boolean isRecomTrafficDue(String mcc) {
        long latestTime = UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(),
                "showRecomTrafficViewFlag" + mcc, VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
        if (latestTime == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG) {
            return false;
        }
        if (NetworkUtils2.isShowOnceMode()) {
            return latestTime < 0;
        }
        return (System.currentTimeMillis() - latestTime > 1296000000L);
    }

    /**
     * The notification id is the type, so a newer notice of the same type replaces the old one.
     * The stamp is then stored under flag and type, which is the pair the is...Due checks read
     * back.
     */
    private static void sendNotification(int notifyType, String notifyFlag, Notification notification) {
        Log.i(logTag, "send virtual sim notification " + notifyFlag);
        Context context = VirtualSimApp.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyType, notification);
        UserPreferenceManager.recordNotificationTime(context, notifyFlag, notifyType);
    }

    /**
     * Returns the first valid stored package that fits the current SIM, or null when none fits or
     * the database list is null or empty. The test depends on whether operator info is present.
     */
    public PurchasedTrafficPackageInfo findActivatablePackage() {
        List<PurchasedTrafficPackageInfo> dbList =
                com.miui.virtualsim.dao.PurchasedTrafficPackageDao.queryAllPackages();
        if (dbList == null || dbList.size() == 0) {
            return null;
        }
        // Without operator info, match packages by the mcc of the current imsi
        if (operatorInfoList == null) {
            String imsi = SimServiceManager.getInstance().getImsi();
            if (!TextUtils.isEmpty(imsi)) {
                // The IMSI must be longer than three characters. Its first three become the
                // prefix, for example "12345678" gives "123", which matches a stored entry
                // "12301".
                if (imsi.length() > 3) {
                    String mccStr = imsi.substring(0, 3);
                    for (PurchasedTrafficPackageInfo info : dbList) {
                        if (info.isValidPackageInfo()) {
                            try {
                                // The stored mcc-mnc value is parsed as a JSON array. A package
                                // whose value fails to parse is logged and skipped, and the search
                                // moves on to the next package.
                                JSONArray mccMncNumeric = new JSONArray(info.getMccMnc());
                                for (int j = 0; j < mccMncNumeric.length(); j++) {
                                    String numeric = (String) mccMncNumeric.get(j);
                                    if (numeric.startsWith(mccStr)) {
                                        return info;
                                    }
                                }
                            } catch (JSONException e) {
                                Log.w(logTag, "failed to parse MccmncStr in db", e);
                            }
                        }
                    }
                }
            }
        } else {
            // First pass: a valid package with SIM status 1, or with an entry in SimInfoUtils for
            // its id, wins over any operator match.
            for (PurchasedTrafficPackageInfo info : dbList) {
                if (info.isValidPackageInfo() &&
                        (info.getSimStatus() == 1 || SimInfoUtils.get(Long.toString(info.getSimInfoId())) != null)) {
                    return info;
                }
            }
            // Second pass: a valid package wins if any operator numeric occurs anywhere in its raw
            // mcc-mnc text. This is a plain substring test, so the text is not parsed as JSON.
            for (PurchasedTrafficPackageInfo info : dbList) {
                if (info.isValidPackageInfo()) {
                    for (OperatorInfo operatorInfo : operatorInfoList) {
                        String operatorNumeric = operatorInfo.getOperatorNumeric();
                        if (info.getMccMnc().contains(operatorNumeric)) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a broadcast limited to this app's package that carries the purchase notice's flag
     * name and id. Whatever handles that action receives these two values.
     */
    public static Intent createDisableNotificationIntent() {
        Intent intent = new Intent("com.miui.virtualsim.disable.notification.action");
        Bundle bundle = new Bundle();
        bundle.putString("notifyType", "purchased_notification");
        bundle.putInt("notifyId", VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED);
        intent.putExtras(bundle);
        intent.setPackage(VirtualSimApp.getInstance().getPackageName());
        return intent;
    }

    /**
     * Stamps the last-shown time without posting anything, restarting that notice's throttle.
     */
    public static void recordNotificationTime(String notifyFlag, int notifyType) {
        UserPreferenceManager.recordNotificationTime(VirtualSimApp.getInstance(),
                notifyFlag, notifyType);
    }

    /**
     * Turns a notification the user switched off back on; it is due again at once.
     */
    public static void enableNotification(String notifyFlag, int notifyType) {
        UserPreferenceManager.clearNotificationTime(VirtualSimApp.getInstance(), notifyFlag, notifyType);
    }

    /**
     * A product recommendation for the current country waits for the app to come to the front
     * (see showGuideView).
     */
    public static boolean isQuerying() {
        return !TextUtils.isEmpty(currentMcc)
                && !TextUtils.isEmpty(UserPreferenceManager.getRecommendPurchaseUri(currentMcc));
    }

    /**
     * The waiting recommendation shows these products instead.
     */
    public static void scheduleQuery(Context context, String productUri) {
        // Overwrites the URI stored under currentMcc. isQuerying checks that value, and
        // showGuideView deletes it when it launches the page.
        UserPreferenceManager.saveRecommendPurchaseUri(currentMcc, productUri);
    }

    /**
     * Recommends the products found for the current country now, by the same rule as the offline
     * path of sendRecommendPurchasedNotification: the guide page while its window is open,
     * otherwise the notification.
     */
    public static void startQuery(Context context, String productUri) {
        // Unlike the offline path, no country-list check and no three-day isNotificationDue gate
        // run before this choice.
        if (isAlmostUsedOvertimeDue()) {
            showGuideView(context, productUri, AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE);
        } else if (!NetworkUtils2.isShowOnceMode()) {
            showPurchasedNotification(context, productUri);
        }
    }
}
