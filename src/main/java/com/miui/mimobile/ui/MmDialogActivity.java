/*
 * Shows alert dialogs described by intent extras from both onCreate and onNewIntent, and finishes
 * once no dialog is showing or waiting. Each request becomes a DialogModel that, depending on its
 * show type, is dropped, stacked, or shown in place of the current dialog. onDismiss pops the
 * stack, so pending dialogs appear newest first, and the activity finishes when the stack is
 * empty. Buttons turn their action string into an Intent according to the action type. A showTag
 * limits a dialog to once per day through ImsiPrefs.
 */
package com.miui.mimobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.flow.net.XFWebViewActivity;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.view.AnimDialog;
import com.miui.virtualsim.view.DualCardPhoneDialog;
import com.miui.virtualsim.view.SingleCardPhoneDialog;

import java.util.Stack;

import miui.telephony.TelephonyManager;

import miuix.appcompat.app.AlertDialog;

public class MmDialogActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * A plain holder of one dialog request. log and showTag are assigned after construction, not
     * through the constructor.
     */
    static class DialogModel {
        public DialogModel(int type, String title, String text,
                           String positiveTitle, int positiveActionType, String positiveAction, 
                           String negativeTitle, int negativeActionType, String negativeAction,
                           boolean cancelable, Bundle extras) {
            this.type = type;
            this.title = title;
            this.text = text;
            this.positiveTitle = positiveTitle;
            this.positiveActionType = positiveActionType;
            this.positiveAction = positiveAction;
            this.negativeTitle = negativeTitle;
            this.negativeActionType = negativeActionType;
            this.negativeAction = negativeAction;
            this.cancelable = cancelable;
            this.extras = extras;
        }

        int type;
        String title;
        String text;
        String positiveTitle;
        int positiveActionType;
        String positiveAction;
        String negativeTitle;
        int negativeActionType;
        String negativeAction;
        boolean cancelable;
        Bundle extras;
        String log;
        String showTag;
    }

    public static final String EXTRA_DIALOG_TYPE = "com.miui.mimobile.extra.DIALOG_TYPE";
    public static final int DIALOG_TYPE_DEFAULT = 0;
    public static final int DIALOG_TYPE_OTHER = 0;

    public static final String EXTRA_DIALOG_SHOW_TYPE = "com.miui.mimobile.extra.DIALOG_SHOW_TYPE"; 
    /**
     * With this type, a new request is dropped entirely while another dialog is visible.
     */
    public static final int SHOW_TYPE_SKIP_IF_SHOWING = 0; 
    public static final int SHOW_TYPE_QUEUE = 1; // auto put dialog into stack if showing
    public static final int SHOW_TYPE_REPLACE = 2; // dismiss the showing dialog and show the new one
    /**
     * Requests without a show type extra are queued behind a visible dialog.
     */
    public static final int SHOW_TYPE_DEFAULT = SHOW_TYPE_QUEUE;
    
    public static final String EXTRA_DIALOG_POSITIVE_TITLE = "com.miui.mimobile.extra.DIALOG_POSITIVE_TITLE";
    public static final String EXTRA_DIALOG_POSITIVE_ACTION = "com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION";
    public static final String EXTRA_DIALOG_NEGATIVE_TITLE = "com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE";
    public static final String EXTRA_DIALOG_NEGATIVE_ACTION = "com.miui.mimobile.extra.DIALOG_NEGATIVE_ACTION";
    public static final String EXTRA_DIALOG_POSITIVE_ACTION_TYPE = "com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION_TYPE";
    public static final String EXTRA_DIALOG_NEGATIVE_ACTION_TYPE = "com.miui.mimobile.extra.DIALOG_NEGATIVE_ACTION_TYPE";
    /**
     * The action type decides how performAction turns the action string into an Intent. Any value
     * without a branch, including ACTION_TYPE_NONE, falls through to parsing the string with
     * Intent.getIntent.
     */
    public static final int ACTION_TYPE_WEB = 0;
    public static final int ACTION_TYPE_INTENT_ACTION = 1;
    public static final int ACTION_TYPE_CLASS_NAME = 2;
    public static final int ACTION_TYPE_BROWSER = 3;
    public static final int ACTION_TYPE_MISIM = 4;
    public static final int ACTION_TYPE_NONE = -1;

    /**
     * Used as the action string value for ACTION_TYPE_MISIM, not as an extra key.
     */
    public static final String EXTRA_DIALOG_ACTION_DISABLE = "com.miui.mimobile.extra.DIALOG_ACTION_DISABLE";

    public static final String EXTRA_DIALOG_CANCELABLE = "com.miui.mimobile.extra.DIALOG_CANCELABLE";

    public static final String EXTRA_DIALOG_LOG = "com.miui.mimobile.extra.DIALOG_LOG";

    public static final String EXTRA_DIALOG_SHOW_TAG = "com.miui.mimobile.extra.DIALOG_SHOW_TAG";
    

    /**
     * dialog is the one currently shown, and pendingModels is created on the first queued request.
     * onDismiss links the two.
     */
    private Dialog dialog;
    private Stack<DialogModel> pendingModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleExtras(getIntent().getExtras());
    }

    private void handleExtras(Bundle extras) {
        if (extras != null && extras.size() > 0) {
            String title = extras.getString(Intent.EXTRA_TITLE);
            String text = extras.getString(Intent.EXTRA_TEXT);
            // A request with neither title nor text shows nothing. The activity finishes only if
            // idle, so an empty new intent does not close a visible or queued dialog.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
                if (isIdle()) {
                    finish();
                }
                return;
            }
            
            showDialogFromBundle(extras);
        } else {
            if (isIdle()) {
                finish();
            }
        }
    }

    private void showDialogFromBundle(Bundle extras) {
        // Example: dialog A is showing. A QUEUE request is pushed to wait, a REPLACE request
        // dismisses A and is shown at once, and a SKIP_IF_SHOWING request is ignored.
        int showType = extras.getInt(EXTRA_DIALOG_SHOW_TYPE, SHOW_TYPE_DEFAULT);
        if (showType == SHOW_TYPE_SKIP_IF_SHOWING && isDialogShowing()) {
            return;
        }

        int type = extras.getInt(EXTRA_DIALOG_TYPE, DIALOG_TYPE_DEFAULT);
        String title = extras.getString(Intent.EXTRA_TITLE);
        String text = extras.getString(Intent.EXTRA_TEXT);
        String positiveTitle = extras.getString(EXTRA_DIALOG_POSITIVE_TITLE);
        int positiveActionType = extras.getInt(EXTRA_DIALOG_POSITIVE_ACTION_TYPE, ACTION_TYPE_NONE);
        String positiveAction = extras.getString(EXTRA_DIALOG_POSITIVE_ACTION);
        String negativeTitle = extras.getString(EXTRA_DIALOG_NEGATIVE_TITLE);
        int negativeActionType = extras.getInt(EXTRA_DIALOG_NEGATIVE_ACTION_TYPE, ACTION_TYPE_NONE);
        String negativeAction = extras.getString(EXTRA_DIALOG_NEGATIVE_ACTION);
        // Dialogs can be cancelled with back or an outside tap unless the sender passes false.
        boolean cancelable = extras.getBoolean(EXTRA_DIALOG_CANCELABLE, true);
        Bundle bundleExtra = extras.getBundle("com.miui.mimobile.extra.BUNDLE");
        DialogModel dm = new DialogModel(type, title, text, 
                positiveTitle, positiveActionType, positiveAction, 
                negativeTitle, negativeActionType, negativeAction, 
                cancelable, bundleExtra);
        dm.log = extras.getString(EXTRA_DIALOG_LOG);
        dm.showTag = extras.getString(EXTRA_DIALOG_SHOW_TAG);
        if (showType == SHOW_TYPE_REPLACE || !isDialogShowing()) {
            if (isDialogShowing()) {
                // Removing the listener first keeps A's dismissal from popping a pending model or
                // finishing the activity underneath the new dialog.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
            showModel(dm);
        } else {
            if (pendingModels == null) {
                pendingModels = new Stack<>();
            }
            // A stack is LIFO, so the most recently queued request is shown first after the
            // current one closes.
            pendingModels.push(dm);
        }
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    private boolean isIdle() {
        // Idle means nothing visible and nothing waiting. It is checked before finishing on empty
        // requests.
        return !isDialogShowing() && (pendingModels == null || pendingModels.size() <= 0);
    }

    private void showModel(final DialogModel model) {
        if (!TextUtils.isEmpty(model.showTag)) {
            // A tag already stamped today skips the dialog. Calling onDismiss(null) moves on to
            // the next pending model, or finishes, as if it had been closed.
            if (DateUtils.isSameDay(System.currentTimeMillis(), ImsiPrefs.getLong(model.showTag, 0L))) { // already shown today
                onDismiss(null);
                return;
            }
            // The timestamp is written before the dialog is built, so the day counts as used even
            // if the user never answers.
            ImsiPrefs.putLong(model.showTag, System.currentTimeMillis());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(model.title)) {
            builder.setTitle(model.title);
        }
        if (!TextUtils.isEmpty(model.text)) {
            builder.setMessage(model.text);
        }

        if (TextUtils.isEmpty(model.negativeTitle) && TextUtils.isEmpty(model.positiveTitle)) {
            // With no button titles at all, a default "got it" negative button is added with no
            // click handler.
            builder.setNegativeButton(R.string.mm_got_it, null);
        } else {
            if (!TextUtils.isEmpty(model.positiveTitle)) {
                builder.setPositiveButton(model.positiveTitle, (dialogInterface, which) -> onPositiveClick(model, dialogInterface, which));
            }
            if (!TextUtils.isEmpty(model.negativeTitle)) {
                builder.setNegativeButton(model.negativeTitle, (dialogInterface, which) -> onNegativeClick(model, dialogInterface, which));
            }
        }
        // Every dismissal goes through onDismiss, which keeps the pending chain moving and
        // finishes the activity at the end.
        builder.setOnDismissListener(this);
        builder.setCancelable(model.cancelable);
        dialog = builder.show();
    }

    private void onPositiveClick(DialogModel model, DialogInterface dialogInterface, int which) {
        performAction(model, true);
    }

    private void onNegativeClick(DialogModel model, DialogInterface dialogInterface, int which) {
        // A negative button without an action only dismisses. A positive button without an action
        // reaches performAction, which returns at once.
        if (TextUtils.isEmpty(model.negativeAction)) {
            dialogInterface.dismiss();
        } else {
            performAction(model, false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Example: A is showing and B then C were queued. Closing A shows C, closing C shows B,
        // and closing B finishes.
        if (pendingModels != null && pendingModels.size() > 0) {
            DialogModel model = pendingModels.pop();
            showModel(model);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of an intent delivered to the running activity take the same route as in
        // onCreate, so they queue or replace as their show type says.
        handleExtras(intent.getExtras());
    }

    private void performAction(DialogModel model, boolean positive) {
        // Picks the title, type and action of the pressed button together, so a mixed pair cannot
        // occur.
        String title = positive ? model.positiveTitle : model.negativeTitle;
        int type = positive ? model.positiveActionType : model.negativeActionType;
        String action = positive ? model.positiveAction : model.negativeAction;
        if (TextUtils.isEmpty(action)) {
            return;
        }
        
        Intent intent = new Intent();
        // Every resulting intent carries the button title. Only the web branch sets it again, and
        // the parse branch replaces the whole intent.
        intent.putExtra(Intent.EXTRA_TITLE, title);

        if (type == ACTION_TYPE_WEB) {
            intent.setClass(this, XFWebViewActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.setData(Uri.parse(action));
        } else if (type == ACTION_TYPE_INTENT_ACTION) {
            intent.setAction(action);
        } else if (type == ACTION_TYPE_CLASS_NAME) {
            intent.setClassName(this, action);
        } else if (type == ACTION_TYPE_BROWSER) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(action));
            // An explicit browser component is set, so only that activity can resolve it. If it is
            // absent, resolveActivity below finds nothing and no activity is started.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else if (type == ACTION_TYPE_MISIM) {
            // The disable action acts only while MmSimManager reports the MiSim active. It swaps
            // the alert for the SIM dialog without running onDismiss, starts the enable check, and
            // returns without launching an activity.
            if (EXTRA_DIALOG_ACTION_DISABLE.equals(action)) {
                if (MmSimManager.getInstance().isMiSimActive()) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    showSimDialog("misim", this);
                    MmSimManager.getInstance().startEnableChecked(null, false);
                }
                return;
            }
        }
        else {
            try {
                // The action is parsed as an intent URI, and a parse failure ends the click
                // silently.
                intent = Intent.getIntent(action);
            } catch (Exception e) {
                return;
            }
        }

        // The optional bundle from the request is added to whatever intent the branch built.
        if (model.extras != null) {
            intent.putExtras(model.extras);
        }
        // Without a matching activity nothing is started, and the dialog state is left as it is.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void showSimDialog(String type, Activity activity) {
        AnimDialog multiSimDialog;
        // The dual-card dialog gets both slot flags. The single-card one always reports slot 2 as
        // empty.
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            multiSimDialog = new DualCardPhoneDialog(activity, false, type);
            multiSimDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()),
                    UserPreferenceManager.getSlot2EmptyFlag(VirtualSimApp.getInstance()));
        } else {
            multiSimDialog = new SingleCardPhoneDialog(activity, false, type);
            multiSimDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()), true);
        }
        multiSimDialog.show();
        // The SIM dialog becomes the current dialog with this activity as its listener, so closing
        // it continues the pending chain or finishes the activity.
        dialog = multiSimDialog;
        dialog.setOnDismissListener(this);
    }

}
