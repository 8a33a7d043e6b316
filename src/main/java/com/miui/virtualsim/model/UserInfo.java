/*
 * Singleton that reads the signed-in user's details from the Android account store, using the
 * account that VirtualSimAccountManager reports, and loads the avatar image. getInstance creates
 * the single instance lazily with double-checked locking on a volatile field. User name, user id
 * and avatar address are remembered in fields, so without an account they return the last value
 * read, or null before any read. Phone, email and nick name return null in that case. getAvatar
 * reads the avatar address, downloads the image from it and keeps the decoded bitmap.
 */
package com.miui.virtualsim.model;

import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.account.VirtualSimAccountManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UserInfo {
    private static final String LOG_TAG = "UserInfo";

    private String mUserName;
    private String mUserId;
    private String mAvatarAddress;
    private Bitmap mAvatar;
    private volatile static UserInfo instance = null;

    private UserInfo() {}

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    public String getUserName(Context context) {
        AccountManager am = AccountManager.get(context);

        if (VirtualSimAccountManager.getInstance().getAccount(context) != null) {
            mUserName = am.getUserData(VirtualSimAccountManager.getInstance().getAccount(context), "acc_user_name");
        }

        return mUserName;
    }


    public String getUserId(Context context) {
        if (VirtualSimAccountManager.getInstance().getAccount(context) != null) {
            // The account name serves as the user id.
            mUserId = VirtualSimAccountManager.getInstance().getAccount(context).name;
        }

        return mUserId;
    }


    public String getAvatarAddress(Context context) {
        AccountManager am = AccountManager.get(context);

        if (VirtualSimAccountManager.getInstance().getAccount(context) != null) {
            mAvatarAddress = am.getUserData(VirtualSimAccountManager.getInstance().getAccount(context), "acc_avatar_url");
        }

        return mAvatarAddress;
    }

    public String getPhone(Context context) {
        if (VirtualSimAccountManager.getInstance().getAccount(context) == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(VirtualSimAccountManager.getInstance().getAccount(context), "acc_user_phone");
    }

    public String getEmail(Context context) {
        if (VirtualSimAccountManager.getInstance().getAccount(context) == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(VirtualSimAccountManager.getInstance().getAccount(context), "acc_user_email");
    }

    public String getNickName(Context context) {
        if (VirtualSimAccountManager.getInstance().getAccount(context) == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(VirtualSimAccountManager.getInstance().getAccount(context), "acc_nick_name");
    }

    /**
     * Performs a blocking network read on the calling thread. It returns null when the address is
     * empty. On a MalformedURLException or IOException it returns the bitmap kept from an earlier
     * download, because the result is mAvatar rather than the local bitmap.
     */
    public Bitmap getAvatar(Context context) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(getAvatarAddress(context))) {
            return bitmap;
        }

        InputStream in = null;
        try {
            in = new URL(getAvatarAddress(context)).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            mAvatar = bitmap;
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "file" + getAvatarAddress(context) + e.getMessage());
        } catch (IOException e) {
            Log.e(LOG_TAG, "file" + getAvatarAddress(context) + e.getMessage());
        } finally {
            // The stream is closed whether decoding succeeded or failed, and a close failure is
            // only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "close failed " + e.getMessage());
                }
            }
        }

        return mAvatar;
    }
}
