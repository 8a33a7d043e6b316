/*
 * Holds a user name and an ID number as encrypted strings and returns them decrypted in full or
 * masked for display. The plain getters return the stored text; the raw and safe getters decrypt
 * with AESKeyUtil on every call, and an empty stored value gives an empty string.
 */
package com.miui.flow.verify;

import android.text.TextUtils;

import com.miui.virtualsim.utils.AESKeyUtil;

public class XFOCRInfo {
    private String userName;
    private String identityNumber;

    public XFOCRInfo(String userName, String identityNumber) {
        this.userName = userName;
        this.identityNumber = identityNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getSafeUserName() {
        if (!TextUtils.isEmpty(userName)) {
            String name = AESKeyUtil.decryptByAESKey(userName);
            if (!TextUtils.isEmpty(name)) {
                // Over two characters, the first and last stay: "ABCDE" becomes "A***E"; one or
                // two characters show a star and the last one, "AB" becomes "*B".
                if (name.length() > 2) {
                    int len = name.length();
                    StringBuilder sb = new StringBuilder();
                    sb.append(name.charAt(0));
                    for (int i = 1; i < len - 1; i++) {
                        sb.append("*");
                    }
                    sb.append(name.charAt(len - 1));
                    name = sb.toString();
                } else {
                    name = "*" + name.charAt(name.length() - 1);
                }
                return name;
            }
        }
        return "";
    }

    public String getRawUserName() {
        if (!TextUtils.isEmpty(userName)) {
            return AESKeyUtil.decryptByAESKey(userName);
        }
        return "";
    }

    public String getRawIDNumber() {
        if (!TextUtils.isEmpty(identityNumber)) {
            return AESKeyUtil.decryptByAESKey(identityNumber);
        }
        return "";
    }

    public String getSafeIDNumber() {
        if (!TextUtils.isEmpty(identityNumber)) {
            String IDNumber = AESKeyUtil.decryptByAESKey(identityNumber);
            // Only 18-character numbers are masked, with characters 10 to 13 replaced:
            // "123456789012345678" becomes "1234567890****5678"; any other length is returned in
            // full.
            if (IDNumber.length() == 18) {
                IDNumber = IDNumber.substring(0, 10) + "****" + IDNumber.substring(14);
            }
            return IDNumber;
        }
        return "";
    }
}
