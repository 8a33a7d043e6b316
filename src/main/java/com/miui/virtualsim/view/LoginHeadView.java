/*
 * Builds the login banner header shown when no SIM is set up and drives the sign-in flow from its
 * button. A tap asks the account manager to add an account. On success, the flow either uploads a
 * key and waits for the secret-key callback, or goes straight to requesting gift traffic. The
 * gift-traffic response decides the outcome. Success shows a short progress dialog and posts a
 * start-up event. An SKB-update code retries `fetchSkbInfo` up to three times. Any other result
 * resets the saved unregister login time and posts a store-update event. `updateView` later fills
 * the text and background from a `BannerInfo`.
 */
package com.miui.virtualsim.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.common.thread.ThreadPool;
import android.util.Log;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.BannerInfo;
import com.miui.virtualsim.model.ErrorCode;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.runnable.UploadKeyRunnale;
import com.miui.virtualsim.security.SecurityFactory;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;
import com.miui.virtualsim.utils.UserPreferenceManager;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

import miuix.appcompat.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHeadView implements IHeadView {
    private static final String TAG = "LoginHeadView";
    /**
     * Retry limit for `updateSKB`. The counter is compared before it is incremented, so
     * `fetchSkbInfo` runs for the values 0, 1 and 2, and the fourth request fails.
     */
    private static final int UPDATESKB_MAX_TIME = 3;
    private Button btnActive;
    private TextView contentTX;
    private Context mContext;
    private BannerInfo mBannerInfo;
    private View loginHeadView;
    private ImageView imgBackground;
    /**
     * Read once at construction; `getGiftTraffic` always sends this value, even if the current MCC
     * changes later.
     */
    private final String mcc;
    /**
     * Shared by every callback path and never reset in this class, so the three-attempt limit
     * covers the whole lifetime of this header.
     */
    AtomicInteger updateSKBCounter;
    ProgressDialog mProgressDialog;
    private String launchfrom;

    public LoginHeadView(Context context, String launchfrom) {
        this.mContext = context;
        this.updateSKBCounter = new AtomicInteger();
        this.mcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
        this.mProgressDialog = new ProgressDialog(context);
        this.launchfrom = launchfrom;
        // Building the view here means `loginHeadView` and its children exist before `updateView`
        // or `getHeadView` is called.
        creatView();
    }

    @Override
    public View creatView() {
        this.loginHeadView = View.inflate(this.mContext, R.layout.store_login_head, null);
        this.contentTX = (TextView) this.loginHeadView.findViewById(R.id.content);
        this.btnActive = (Button) this.loginHeadView.findViewById(R.id.btn_active);
        this.imgBackground = (ImageView) this.loginHeadView.findViewById(R.id.img_background);
        this.btnActive.setOnClickListener(v -> {
            // The context is cast to `Activity`, so this header must be built with an `Activity`
            // or the click throws `ClassCastException`.
            VirtualSimAccountManager.getInstance().getMiroamingAccount().addAccountWithCallback((Activity) mContext, future -> {
                try {
                    // A null result means no account was added, and the flow stops silently.
                    if (future.getResult() != null && this.mContext != null) {
                        if (!SecurityFactory.getInterface().isHasPubickKey()) {
                            // The callback is registered before the upload starts so that the key
                            // result is routed to `getGiftTraffic` or `failResponse`.
                            setSecretKeyCallback();
                            uploadKey();
                        } else {
                            getGiftTraffic();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions here are only logged; `failResponse` is not called, so no update
                    // event is posted.
                    Log.i(TAG, "AccountManagerCallback exception" + e);
                }
            });
        });
        return this.loginHeadView;
    }

    @Override
    public boolean hasSim() {
        return false;
    }

    private void setSecretKeyCallback() {
        NetworkRequestMgr.getInstance().setSecretKeyCallback(new NetworkRequestMgr.SecretKeyCallback() {
            @Override
            public void onSecretKeyResult(int code) {
                if (code == 0) {
                    getGiftTraffic();
                } else {
                    failResponse();
                }
            }

            @Override
            public void onSecretKeyError(int code) {
                failResponse();
            }

            @Override
            public void onSecretKeyResultWithData(int code, JSONObject response) {
                // The SKB-update code triggers a retry instead of a failure; every other code ends
                // in `failResponse`.
                if (code == ErrorCode.ERR_CODE_NEED_UPDATE_SKB) {
                    updateSKB();
                    return;
                }
                Log.e(TAG, "failed to getGiftTraffic, response is " + response);
                failResponse();
            }
        });
    }

    private void updateSKB() {
        if (this.updateSKBCounter.getAndIncrement() < UPDATESKB_MAX_TIME) {
            // The SKB fetch itself is started here; any later retry of the gift request depends on
            // callbacks outside this class.
            NetworkRequestMgr.getInstance().fetchSkbInfo();
        } else {
            Log.e(TAG, " updateSKBCounter > 3 times ");
            failResponse();
        }
    }

    private void failResponse() {
        // Resets the stored unregister login time to 0, the same value the success path stores.
        UserPreferenceManager.saveUnregisterLoginTime(0);
        // The event id is the hash code of the string, so receivers must match it the same way.
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(), 2000, "", null));
    }

    private void uploadKey() {
        // Runs off the UI thread; the result comes back through the `SecretKeyCallback` set just
        // before.
        ThreadPool.runOnPool(new UploadKeyRunnale());
    }

    private void getGiftTraffic() {
        NetworkRequestMgr.getInstance().getGiftTraffic(this.mcc, 2, response -> {
            // A missing `errCode` defaults to -1, which falls into the failure branch.
            int errCode = response.optInt("errCode", -1);
            if (errCode == 0) {
                UserPreferenceManager.saveUnregisterLoginTime(0);
                this.mProgressDialog.setMessage(mContext.getString(R.string.store_gift_traffic));
                this.mProgressDialog.show();
                // The dialog is dismissed after 2000 ms on the UI thread, whatever happens to the
                // posted event.
                ThreadPool.postOnUiDelayed(() -> {
                    if (this.mProgressDialog != null) {
                        this.mProgressDialog.dismiss();
                    }
                }, 2000);
                JSONObject eventData = new JSONObject();
                try {
                    // If `data` is missing, `getJSONObject` throws before `launchfrom` is put. The
                    // event is still posted, with an empty `eventData`.
                    eventData.put("simInfoId", response.getJSONObject("data").optLong("simInfoId"));
                    eventData.put("launchfrom", this.launchfrom);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_startup_virtualsim".hashCode(), 4000, "", eventData));
            } else if (errCode == ErrorCode.ERR_CODE_NEED_UPDATE_SKB) {
                updateSKB();
            } else {
                Log.e(TAG, "failed to getGiftTraffic, response is " + response);
                failResponse();
            }
        });
    }

    private void setContent() {
        // Does nothing until both a banner and a context are available.
        if (this.mBannerInfo != null && this.mContext != null) {
            // The area description is parsed as HTML, so tags in it are rendered, not shown as
            // text.
            this.contentTX.setText(Html.fromHtml(this.mBannerInfo.getAreaDesc()));
            this.btnActive.setText(this.mBannerInfo.getUseDesc());
            // A remote banner URL loads with a default placeholder; without one, a local login
            // background is used.
            if (!TextUtils.isEmpty(this.mBannerInfo.getBannnerUrl())) {
                Glide.with(this.mContext).load(this.mBannerInfo.getBannnerUrl()).placeholder(R.drawable.banner_default).into(this.imgBackground);
            } else {
                Glide.with(this.mContext).load(Integer.valueOf(R.drawable.bg_lead_login)).into(this.imgBackground);
            }
        }
    }

    @Override
    public void destroy() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    @Override
    public void updateView(Context context, Object obj) {
        // A null object or context is ignored. A non-null object must be a `BannerInfo`, or the
        // cast throws.
        if (obj != null && context != null) {
            this.mBannerInfo = (BannerInfo) obj;
            setContent();
        }
    }

    @Override
    public int getViewId() {
        return LOGIN_HEADVIEW;
    }

    @Override
    public void startUpVirtualSim() {
    }

    @Override
    public View getHeadView() {
        return this.loginHeadView;
    }
}
