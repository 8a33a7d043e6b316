/*
 * Builds the personal-center screen: an account header with avatar, name and id, three order-list
 * entries with press animations, and a settings fragment in R.id.setting_container. Each onResume
 * refreshes the header by reading account data on a background thread and posting the view updates
 * back through runOnUiThread. Tapping the header opens the account detail screen when an account
 * exists; otherwise it starts the add-account flow and, on success, refreshes the header two
 * seconds later through the shared Handler. The flow-order entry also requires a Xiaomi account,
 * and after a login made from it, it asks SimManager to refresh account info before opening the
 * flow order list.
 */
package com.miui.businesshall.ui.settings;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.businesshall.base.BaseActivity;
import com.mobile.businesshall.ui.order.orderlist.BhOrderListActivity;
import com.miui.businesshall.ui.order.FlowOrderListActivity;
import com.miui.businesshall.ui.order.PhoneOrderListActivity;
import com.miui.businesshall.util.BusinessTrackMgr;
import com.miui.common.folme.DrawableTarget;
import com.miui.virtualsim.ExtraSimManager.SimManager;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.UserInfo;
import com.miui.virtualsim.view.CircleImageView;

import miuix.animation.Folme;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {
    private static final String TAG = "BH-PersonalCenter";

    TextView accountNameView;
    CircleImageView avatarView;
    TextView accountIdView;
    /**
     * Read from the launching intent; it is forwarded only when the flow order list opens after a
     * login made from that entry.
     */
    String channel;
    /**
     * Created during construction on the main thread, so the delayed header refresh it posts runs
     * on the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh_personal_center);
        accountNameView = findViewById(R.id.accountName);
        accountIdView = findViewById(R.id.accountId);
        avatarView = findViewById(R.id.icon_avatar);
        channel = getIntent().getStringExtra("channel");
        findViewById(R.id.accountArea).setOnClickListener(this::onAccountAreaClick);

        // These must follow setContentView, because each one looks up its entry view in the
        // inflated layout.
        initChargeOrderButton();
        initCardOrderButton();
        initFlowOrderButton();
        replaceFragment(R.id.setting_container, new PersonalCenterFragment(), "fragment");
    }

    private void onAccountAreaClick(View v){
        BusinessTrackMgr.getInstance().track("click/431.1.1.1.9489");
        if (VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()) != null) {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.account.action.USER_INFO_DETAIL");
            intent.putExtra("extra_account", VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()));
            startActivity(intent);
        } else {
            // Passing the activity lets AccountManager launch the login screen itself; with a null
            // handler, the callback runs on the main thread.
            AccountManager.get(VirtualSimApp.getInstance()).addAccount("com.xiaomi", null, null, null, PersonalCenterActivity.this, future -> {
                onAddAccountResult(future);
            }, null);
        }
    }

    private void onAddAccountResult(AccountManagerFuture future) {
        try {
            // The future is already complete inside the callback, so getResult does not block;
            // cancellation or an auth failure throws into the catch, which only logs.
            Bundle result = (Bundle) future.getResult();
            boolean booleanResult = result.getBoolean("booleanResult");
            if (booleanResult) {
                Log.d(TAG, "run: login callback refreshAvatar");
                // "booleanResult" is AccountManager's boolean-result key. On success the header
                // refreshes after 2 * 1000 = 2000 ms rather than at once.
                handler.postDelayed(() -> refreshAccountInfo(), 2 * 1000);

            }
        } catch (Exception e) {
            Log.e(TAG, "forgetPrivacyPassword error,e");
        }
    }
    /**
     * Wires the charge-order entry's touch handling.
     */
    void initChargeOrderButton() {
        TextView orderEntry = findViewById(R.id.tv_charge_order);
        Drawable[] drawables = orderEntry.getCompoundDrawables();
        // Index 1 of getCompoundDrawables is the top drawable, so the press animation acts on the
        // entry's icon above its text.
        DrawableTarget target = new DrawableTarget(drawables[1]);
        orderEntry.setOnTouchListener((v, event) -> onChargeOrderTouch(target, v, event));
    }

    /**
     * DOWN shrinks and fades the icon to 0.8 and sets color to 1000. UP restores 1, 1 and 0 and
     * opens BhOrderListActivity. Any other action, such as MOVE or CANCEL, restores without
     * opening, so a drag off the entry does not navigate. Returning true consumes every event, so
     * no click listener on the view would fire.
     */
    private boolean onChargeOrderTouch(DrawableTarget target, View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Folme.useValue(target).to(
                        "scale", 0.8f,
                        "alpha", 0.8f,
                        "color", 1000);
                break;
            }
            case MotionEvent.ACTION_UP: {
                Folme.useValue(target).to(
                        "scale", 1f,
                        "alpha", 1f,
                        "color", 0);
                Intent intent = new Intent(PersonalCenterActivity.this, BhOrderListActivity.class);
                startActivity(intent);
                BusinessTrackMgr.getInstance().track("click/431.1.1.1.9490");
                break;
            }
            default: {
                Folme.useValue(target).to(
                        "scale", 1f,
                        "alpha", 1f,
                        "color", 0);
                break;
            }
        }
        return true;
    }

    /**
     * Same wiring as the charge entry, but for the flow-order entry and its own touch handler.
     */
    void initFlowOrderButton() {
        TextView orderEntry = findViewById(R.id.tv_flow_order);

        Drawable[] drawables = orderEntry.getCompoundDrawables();
        DrawableTarget target = new DrawableTarget(drawables[1]);
        orderEntry.setOnTouchListener((v, event) -> onFlowOrderTouch(target, v, event));
    }

    /**
     * Same animation as the charge entry. On UP, the click is tracked before the account check, so
     * it is counted even when a login is needed first.
     */
    private boolean onFlowOrderTouch(DrawableTarget target, View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Folme.useValue(target).to(
                        "scale", 0.8f,
                        "alpha", 0.8f,
                        "color", 1000);
                break;
            }
            case MotionEvent.ACTION_UP: {
                Folme.useValue(target).to(
                        "scale", 1f,
                        "alpha", 1f,
                        "color", 0);
                BusinessTrackMgr.getInstance().track("click/431.1.1.1.9491");
                if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
                    final Intent intent = new Intent(PersonalCenterActivity.this, FlowOrderListActivity.class);
                    startActivity(intent);
                } else {
                    // Without an account, the list is not opened here; onFlowLoginResult opens it
                    // only if the login succeeds.
                    AccountManager.get(PersonalCenterActivity.this).addAccount("com.xiaomi", null, null, null, PersonalCenterActivity.this, future -> {
                        onFlowLoginResult(future);
                    }, null);
                }
                break;
            }
            default: {
                Folme.useValue(target).to(
                        "scale", 1f,
                        "alpha", 1f,
                        "color", 0);
                break;
            }
        }
        return true;
    }

    /**
     * On a successful login, this starts SimManager's account refresh and then opens the flow list
     * right away with the channel extra, without waiting for the refresh callbacks. A failed or
     * cancelled login only logs.
     */
    private void onFlowLoginResult(AccountManagerFuture future){
        try {
            Bundle result = (Bundle) future.getResult();
            boolean booleanResult = result.getBoolean("booleanResult");
            if (booleanResult) {
                Log.d(TAG, "run: login callback");
                SimManager.getInstance().refreshAccountInfo((jsonObject) -> {
                    onSimResponse(jsonObject);
                }, (code, message) ->
                {
                    onSimEvent(code, message);
                });
                final Bundle extras = new Bundle();
                extras.putString("channel", channel);
                startActivity(FlowOrderListActivity.class, extras);
            }
        } catch (Exception e) {
            Log.e(TAG, "forgetPrivacyPassword error,e");
        }
    }

    private static void onSimEvent(int code, String message) {

    }

    private static void onSimResponse(JSONObject jsonObject) {

    }

    /**
     * Wires the card-order entry; unlike the flow entry, its touch handler opens
     * PhoneOrderListActivity with no account check.
     */
    void initCardOrderButton() {
        TextView orderEntry = findViewById(R.id.tv_card_order);

        Drawable[] drawables = orderEntry.getCompoundDrawables();
        DrawableTarget target = new DrawableTarget(drawables[1]);
        orderEntry.setOnTouchListener((v, event) -> onCardOrderTouch(target, v, event));
    }

    /**
     * Same animation states as the other entries. On UP, it opens the phone order list and then
     * tracks the click.
     */
    private boolean onCardOrderTouch(DrawableTarget target, View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Folme.useValue(target).to(
                    "scale", 0.8f,
                    "alpha", 0.8f,
                    "color", 1000);
                break;
            }
            case MotionEvent.ACTION_UP: {
                Folme.useValue(target).to(
                    "scale", 1f,
                    "alpha", 1f,
                    "color", 0);
                Intent intent = new Intent(PersonalCenterActivity.this, PhoneOrderListActivity.class);
                startActivity(intent);
                BusinessTrackMgr.getInstance().track("click/431.1.1.1.9492");
                break;
            }
            default: {
                Folme.useValue(target).to(
                        "scale", 1f,
                        "alpha", 1f,
                        "color", 0);
                break;
            }
        }
        return true;
    }

    /**
     * Starts a new thread on every call (each resume and each delayed login refresh). The thread
     * reads the account id, avatar and user name off the main thread, then applies them on the UI
     * thread.
     */
    private void refreshAccountInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String accountId = VirtualSimAccountManager.getInstance().getAccountNameFor("mibusinesshall");
                Bitmap avatar = UserInfo.getInstance().getAvatar(PersonalCenterActivity.this);
                String userName = UserInfo.getInstance().getUserName(PersonalCenterActivity.this);

                // If the activity was destroyed during the reads, the UI update is skipped.
                if (isDestroyed()) {
                    return;
                }
                runOnUiThread(() -> {
                    // The account check runs again on the UI thread. With an account, a null
                    // avatar falls back to the default icon and an empty user name shows the
                    // please-login text. Without an account, the id is hidden and the header is
                    // reset to defaults.
                    if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
                        accountIdView.setVisibility(View.VISIBLE);
                        accountIdView.setText(accountId);
                        if (avatarView != null) {
                            if (avatar != null) {
                                avatarView.setImageBitmap(avatar);
                            } else {
                                avatarView.setImageResource(R.drawable.bh_icon_avatar);
                            }
                        }
                        if (accountNameView != null) {
                            if (TextUtils.isEmpty(userName)) {
                                accountNameView.setText(R.string.bh_please_login);
                            } else {
                                accountNameView.setText(userName);
                            }
                        }
                    } else {
                        accountIdView.setVisibility(View.GONE);
                        if (avatarView != null) {
                            avatarView.setImageResource(R.drawable.bh_icon_avatar);
                        }
                        if (accountNameView != null) {
                            accountNameView.setText(R.string.bh_please_login);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up account changes made on other screens, such as the
        // account detail page opened from the header.
        refreshAccountInfo();
    }
}
