/*
 * Single-method contract for processing an android.os.Message as an account task.
 */
package com.miui.virtualsim.account;

import android.os.Message;

public interface IAccountHandle {
    public void doTaskSync(Message msg);
}
