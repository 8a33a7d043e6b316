/*
 * Process-wide registry of account change listeners, created lazily as a singleton. Listeners are
 * added and removed directly on the list, while notifyListeners posts the iteration to the main
 * looper, so onAccountChanged runs on the main thread after the calling code returns, not during
 * the call.
 */
package com.mobile.businesshall.account;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class SystemAccountChangeManager {

    private ArrayList<AccountChangeListener> listeners = new ArrayList();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is initialized on the first getInstance call, which gives lazy creation
     * with the JVM's class-initialization locking.
     */
    private static class Holder{
        static final SystemAccountChangeManager instance = new SystemAccountChangeManager();
    }

    private SystemAccountChangeManager(){
    }

    public static SystemAccountChangeManager getInstance(){
        return SystemAccountChangeManager.Holder.instance;
    }

    public void addListener(AccountChangeListener accountChangeListener) {
        // Duplicates are kept, so a listener added twice is called twice; removeListener removes
        // only one occurrence.
        listeners.add(accountChangeListener);
    }

    public void removeListener(AccountChangeListener accountChangeListener) {
        listeners.remove(accountChangeListener);
    }

    public void notifyListeners() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only onAccountChanged is invoked here; the list is read when the posted task
                // runs, not when notifyListeners is called.
                for (AccountChangeListener accountChangeListener : listeners){
                    accountChangeListener.onAccountChanged();
                }
            }
        });
    }

    public interface AccountChangeListener {
        public void onAccountChanged();
        public void onAccountRemoved();
    }

}
