/*
 * Builds Diversion entries (a title, an optional image URL, an action string and an action type)
 * and launches them from an Activity. startDiversion dispatches on the type: internal actions go
 * to ActionLauncher, dialog actions show the action string as HTML in an alert dialog, and every
 * other type is turned into an Intent by getIntent and started only when some activity resolves
 * it. Diversion is Parcelable so entries can be written to and read back from a Parcel.
 * PopDiversion wraps one with a delay and a repeat rule for pop-up display.
 */
package com.miui.flow.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;

import com.miui.flow.XFConstant;
import com.miui.virtualsim.R;

import java.net.URISyntaxException;

import miuix.appcompat.app.AlertDialog;

public class XFDiversionHelper {
    private static final String TAG = XFConstant.Log.getLogTag(XFDiversionHelper.class);

    /**
     * Action types: the value stored in Diversion.actionType decides how startDiversion and
     * getIntent read the action string. For TYPE_INTERNAL the action is a key handed to
     * ActionLauncher.open together with the title.
     */
    public static final int TYPE_INTERNAL = 0;

    public static final int TYPE_INTENT_ACTION = 1; // intent action
    public static final int TYPE_COMPONENT = 2; // component

    /**
     * TYPE_BROWSER opens the action as a URL in a fixed browser activity in a new task;
     * TYPE_DIALOG shows it as HTML text.
     */
    public static final int TYPE_BROWSER = 3; // browser
    public static final int TYPE_DIALOG = 4; // dialog
    /**
     * TYPE_URI treats the action as a complete intent URI for Intent.parseUri.
     */
    public static final int TYPE_URI = 5; // intent uri

    /**
     * The two view types differ only in FLAG_ACTIVITY_NEW_TASK; neither names a component, so the
     * system picks the handler for the URI.
     */
    public static final int TYPE_VIEW_NEW_TASK = 6; // start in new task
    public static final int TYPE_VIEW = 7; // simple view

    /**
     * Defaults to TYPE_INTERNAL with no image, so createDiversion("T", "key") equals
     * createDiversion("T", null, "key", TYPE_INTERNAL).
     */
    public Diversion createDiversion(String title, String action) {
        return createDiversion(title, action, TYPE_INTERNAL);
    }

    public Diversion createDiversion(String title, String action, int actionType) {
        return createDiversion(title, null, action, actionType);
    }

    /**
     * The only way to build a Diversion from outside, as its constructor is private. No argument
     * is checked, so an unknown type falls through getIntent to an intent holding only the title
     * extra, which startActivity starts only if it resolves.
     */
    public Diversion createDiversion(String title, String imageUrl, String action, int actionType) {
        return new Diversion(title, imageUrl, action, actionType);
    }

    /**
     * A diversion shown as a pop-up over the home, delayTime ms after the home opens. rule: 0
     * shows it once ever, 1 at most once a day, 2 every time.
     */
    public PopDiversion newPopDiversion(Diversion diversion, long delayTime, int rule) {
        return new PopDiversion(diversion, delayTime, rule);
    }

    /**
     * start diversion index by XFDiversionHelper.Diversion
     *
     * @param activity the activity
     * @param diversion diversion
     */
    public void startDiversion(Activity activity, Diversion diversion) {
        // Both non-intent types return early; getIntent returns null for exactly these two, so
        // passing them on to startActivity would do nothing.
        if (diversion.getActionType() == TYPE_INTERNAL) {
            ActionLauncher.open(activity, diversion.getAction(), diversion.getTitle());
            return;
        } else if (diversion.getActionType() == TYPE_DIALOG) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.XF_DayNight_Dialog_ScrollBars);
            builder.setTitle(diversion.title);
            // The action string is the dialog body, parsed as HTML so it can carry links; the
            // single button has a null listener and only dismisses.
            builder.setMessage(Html.fromHtml(diversion.getAction()));
            builder.setNegativeButton(R.string.xf_action_confirm, null);
            builder.setCancelable(true);
            AlertDialog dialog = builder.show();

            // drop auto links so that only the HTML links are clickable
            dialog.getMessageView().setAutoLinkMask(0);
            // Without a movement method the link spans from Html.fromHtml would render but not
            // respond to taps.
            dialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
            dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            dialog.getMessageView().setMaxLines(10);
            return;
        }
        startActivity(activity, getIntent(activity, diversion));
    }

    // the intent a diversion of an intent-based type opens; internal and dialog diversions have none
    public Intent getIntent(Activity activity, Diversion diversion) {
        if (diversion.getActionType() == TYPE_INTERNAL || diversion.getActionType() == TYPE_DIALOG) {
            return null;
        }
        // Every intent-based type gets the title as EXTRA_TITLE except TYPE_URI, whose parsed
        // intent replaces this object and so drops the extra.
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TITLE, diversion.getTitle());
        if (diversion.getActionType() == TYPE_INTENT_ACTION) {
            intent.setAction(diversion.getAction());
        } else if (diversion.getActionType() == TYPE_COMPONENT) {
            // The class name is resolved inside the calling activity's own package, since
            // setClassName is given the activity as context.
            intent.setClassName(activity, diversion.getAction());
        } else if (diversion.getActionType() == TYPE_BROWSER) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(diversion.getAction()));
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else if (diversion.getActionType() == TYPE_URI) {
            try {
                // On a malformed URI the catch keeps the earlier intent, so the method still
                // returns a non-null intent with only the title extra and no action.
                intent = Intent.parseUri(diversion.getAction(), 0);
            } catch (URISyntaxException e) {
                Log.d(TAG, "parseUri error, action = " + diversion.getAction());
            }
        } else if (diversion.getActionType() == TYPE_VIEW_NEW_TASK) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(diversion.getAction()));
        } else if (diversion.getActionType() == TYPE_VIEW) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(diversion.getAction()));
        }
        return intent;
    }

    /**
     * A null intent, or one with no matching activity, is dropped quietly instead of reaching
     * startActivity and throwing ActivityNotFoundException.
     */
    public void startActivity(Activity activity, Intent intent) {
        if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Mutable holder; the parcel order is title, imageUrl, actionType, action, and writeToParcel
     * and readDiversion must keep that same order.
     */
    public static class Diversion implements Parcelable {
        private String title;
        private String imageUrl;
        private int actionType;
        private String action;

        public static final Creator<Diversion> CREATOR = new Creator<Diversion>() {
            @Override
            public Diversion createFromParcel(Parcel in) {
                return readDiversion(in);
            }

            @Override
            public Diversion[] newArray(int size) {
                return newDiversionArray(size);
            }

            // Reads in the order writeToParcel writes; changing one side alone would shift every
            // later field.
            public Diversion readDiversion(Parcel in) {
                String title = in.readString();
                String imageUrl = in.readString();
                int actionType = in.readInt();
                String action = in.readString();
                return new Diversion(title, imageUrl, action, actionType);
            }

            public Diversion[] newDiversionArray(int size) {
                return new Diversion[size];
            }
        };

        private Diversion(String title, String imageUrl, String action, int actionType) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.actionType = actionType;
            this.action = action;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Null and empty strings are both written as an empty string, so a Diversion with a null
         * imageUrl comes back from a round trip with an empty one instead.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            parcelStringWrite(dest, title);
            parcelStringWrite(dest, imageUrl);
            dest.writeInt(actionType);
            parcelStringWrite(dest, action);
        }

        private void parcelStringWrite(Parcel dest, String parcelable) {
            if (!TextUtils.isEmpty(parcelable)) {
                dest.writeString(parcelable);
            } else {
                dest.writeString("");
            }
        }
    }

    /**
     * Immutable; the package-private constructor means outside code gets instances through
     * newPopDiversion.
     */
    public static class PopDiversion {
        public final Diversion diversion;
        public final long delayTime;
        public final int rule;

        PopDiversion(Diversion diversion, long delayTime, int rule) {
            this.diversion = diversion;
            this.delayTime = delayTime;
            this.rule = rule;
        }
    }
}
