/*
 * Bound service that relays radio availability for each SIM slot to one registered remote
 * callback. onCreate builds the binder and hands mHandler to RadioStateCompat.registerRadioState.
 * The handler acts on messages whose what is MSG_RADIO_AVAILABLE or MSG_RADIO_NOT_AVAILABLE and
 * whose arg1 is the slot. Clients bind, receive ReceiveRadioServiceBinder and register a callback
 * through it, and the handler then reports each change to that callback as a state code.
 */
package com.miui.virtualsim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.miui.virtualsim.utils.reflection.RadioStateCompat;

public class ReceiveRadioStateService extends Service {
    private static final String TAG = "VS-ReceiveRadio";
    /**
     * Holds at most one client: registering replaces the previous callback and unregistering
     * clears it.
     */
    private IReceiveRadioCallback mCallback;
    public static final int MSG_RADIO_AVAILABLE = 10;
    public static final int MSG_RADIO_NOT_AVAILABLE = 11;
    private ReceiveRadioServiceBinder mBinder;

    /**
     * No Looper is passed, so the handler uses the looper of the thread that constructs the
     * service and handles messages on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before onCreate has created the binder are dropped.
            if (mBinder == null) {
                return;
            }
            try {
                int slotId=msg.arg1;
                switch (msg.what) {
                    case MSG_RADIO_AVAILABLE -> {
                        Log.i(TAG, "EVENT_RADIO_AVAILABLE ");
                        if (mCallback != null) {
                            RadioStateCompat instance =  RadioStateCompat.getInstance();
                            // 状态：2 射频开启，1 可用，0 不可用
                            if(instance.isRadioOn(slotId)){
                                mCallback.uimRemoteRadioStateIndication(slotId,2);
                            }else{
                                mCallback.uimRemoteRadioStateIndication(slotId,1);
                            }
                        } else {
                            Log.i(TAG, "mCb == null ");
                        }
                    }
                    case MSG_RADIO_NOT_AVAILABLE -> {
                        Log.i(TAG, "EVENT_RADIO_NOT_AVAILABLE ");
                        if (mCallback != null) {
                            mCallback.uimRemoteRadioStateIndication(slotId,0);
                        } else {
                            Log.i(TAG, "mCb == null ");
                        }
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "error occured when parsing the resp/ind", exception);
            }
        }
    };

    /**
     * 服务状态
     */
    public static class RemoteError {
        /**
         * Status values returned to Binder clients by registerCallback and unregisterCallback.
         */
        public static final int ERROR_NONE = 0;
        public static final int ERROR_GENERIC = 1;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerRadioStateListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, intent+"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerRadioStateListener() {
        mBinder = new ReceiveRadioServiceBinder();
        RadioStateCompat.getInstance().registerRadioState(mHandler);
        Log.i(TAG, "registerForRadioState");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    /**
     * Binder接口
     */
    public class ReceiveRadioServiceBinder extends IReceiveRadioService.Stub {
        @Override
        public int registerCallback(IReceiveRadioCallback cb) throws RemoteException {
            Log.i(TAG, "ReceiveRadioServiceBinder registerCallback  ");
            mCallback = cb;
            // A null callback is still stored, which clears any earlier one, and is reported as
            // ERROR_GENERIC.
            return cb == null ? RemoteError.ERROR_GENERIC : RemoteError.ERROR_NONE;
        }

        @Override
        public int unregisterCallback(IReceiveRadioCallback cb) throws RemoteException {
            Log.i(TAG, "ReceiveRadioServiceBinder unregisterCallback ");
            // Clears the callback whatever binder is passed, so any bound client can end the
            // current registration.
            mCallback = null;
            return RemoteError.ERROR_NONE;
        }
    }
}
