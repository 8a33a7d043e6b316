/*
 * Implements VSIMTZService by sending Binder transactions to the system service registered under
 * SERVICE_NAME, each tagged with INTERFACE_DESCRIPTOR and a command code. Each call obtains a
 * request and a reply Parcel, writes the token and then its arguments in a fixed order, looks up
 * the binder through getService, transacts, reads the reply, and recycles both parcels in finally.
 * Most methods swallow any exception and return false or null. active, activateDone and test
 * instead turn a RemoteException into VSIMServiceNotAvailableException, and getService throws that
 * exception itself when the service is not registered.
 */
package com.miui.virtualsim.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.miui.virtualsim.algorithm.Utils;
import com.miui.virtualsim.security.TZUtil;

public class VSIMTZServiceImpl extends VSIMTZService {
  private static final String TAG = "VS-VSIMTZServiceImpl";
  private static final String SERVICE_NAME = "com.xiaomi.vsimservice";
  /**
   * Written first in every request; under Binder's interface-token check, the receiving side
   * compares it with its own descriptor, so it must match the remote service.
   */
  private static final String INTERFACE_DESCRIPTOR = "xiaomi.IVSIMService";

  public static final int KEY_TYPE_ORDINARY = 0x1;

  private static final int TEST_CODE = 4;

  /**
   * These transaction codes form the contract with the remote service: each value selects a remote
   * operation, so renumbering one changes which operation runs.
   */
  private static final int COMMAND_AUTH = 1;
  private static final int COMMAND_ENROLL = 3;
  private static final int COMMAND_IS_ENROLLED = 2;
  private static final int COMMAND_SIM_ADD = 4;
  private static final int COMMAND_SIM_DEL = 5;
  private static final int COMMAND_SIM_GET = 6;
  private static final int COMMAND_SIM_LIST = 7;

  private static final int ACTIVATE_CODE = 2;
  private static final int ACTIVATE_DONE_CODE = 3;

  @Override
  public boolean isSupportEnrollV3() {
    return false;
  }

  @Override
  public String enroll() {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    String value = null;
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      int publicKeyLen = TZUtil.getTzPublicKeyLength();
      // The key length from TZUtil goes with the enroll request, and the reply bytes are decoded
      // into a String through readCString; any failure yields null.
      p.writeInt(publicKeyLen);
      IBinder binder = getService();
      binder.transact(COMMAND_ENROLL, p, r, 0);
      value = readCString(r);
    } catch (Exception e) {
      Log.e(TAG, "failed to enroll", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return value;
  }

  @Override
  public boolean isEnrolled() {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    boolean value = false;
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      IBinder binder = getService();
      binder.transact(COMMAND_IS_ENROLLED, p, r, 0);
      // The reply is a single int; any non-zero value counts as enrolled, and a failed transaction
      // leaves the result false.
      int enrolledFlag = r.readInt();
      Log.i(TAG, "isEnrolled " + enrolledFlag);
      value = (enrolledFlag != 0);
    } catch (Exception e) {
      Log.e(TAG, "failed to get isEnrolled state", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return value;
  }

  @Override
  public boolean simAdd(byte[] simData) throws VSIMServiceNotAvailableException {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      // writeByteArray writes a length prefix followed by the bytes, and the remote side must read
      // them in that same layout.
      p.writeByteArray(simData);
      IBinder binder = getService();
      binder.transact(COMMAND_SIM_ADD, p, r, 0);
      // Zero means success; any other code is logged and reported as false, the same result as a
      // thrown exception, so callers cannot tell the two apart.
      int errcode = r.readInt();
      if (errcode == 0) {
        return true;
      }
      Log.e(TAG, "failed to add sim to TZ, errcode " + errcode);
    } catch (Exception e) {
      Log.e(TAG, "failed to add sim to TZ", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return false;
  }

  @Override
  public boolean simDel(byte[] imsiBytes) {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      p.writeByteArray(imsiBytes);
      IBinder binder = getService();
      binder.transact(COMMAND_SIM_DEL, p, r, 0);
      int errcode = r.readInt();
      if (errcode == 0) {
        return true;
      }
      Log.e(TAG, "failed to del sim to TZ, errcode " + errcode);
    } catch (Exception e) {
      Log.e(TAG, "failed to del sim to TZ", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return false;
  }

  @Override
  public byte[] simGet(byte[] imsiBytes) {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      p.writeByteArray(imsiBytes);
      IBinder binder = getService();
      binder.transact(COMMAND_SIM_GET, p, r, 0);
      // createByteArray reads the length-prefixed array the service wrote, and it returns null
      // when the service wrote a null array.
      return r.createByteArray();
    } catch (Exception e) {
      Log.e(TAG, "failed to get simdata from TZ", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return null;
  }

  @Override
  public String simList() {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      IBinder binder = getService();
      binder.transact(COMMAND_SIM_LIST, p, r, 0);
      return readCString(r);
    } catch (Exception e) {
      Log.e(TAG, "failed to get simlist from TZ", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return null;
  }

  @Override
  public String auth(byte[] imsiBytes, byte[] rnd) {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      p.writeByteArray(imsiBytes);
      p.writeByteArray(rnd);
      IBinder binder = getService();
      binder.transact(COMMAND_AUTH, p, r, 0);
      return readCString(r);
    } catch (Exception e) {
      Log.e(TAG, "failed to auth from TZ", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return null;
  }

  @Override
  public String auth(byte[] imsiBytes, byte[] rnd, byte[] token) {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      p.writeByteArray(imsiBytes);
      p.writeByteArray(rnd);
      // Uses the same code as the two-argument form, with token appended after rnd; this argument
      // order must match what the remote side reads.
      p.writeByteArray(token);
      IBinder binder = getService();
      binder.transact(COMMAND_AUTH, p, r, 0);
      return readCString(r);
    } catch (Exception e) {
      Log.e(TAG, "failed to auth from TZ", e);
    } finally {
      p.recycle();
      r.recycle();
    }
    return null;
  }

  @Override
  public byte[] active(byte[] originalData) throws VSIMServiceNotAvailableException {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      p.writeByteArray(originalData);
      // The length is also written as a separate int after the array. A null originalData throws
      // NullPointerException here, which is not caught and propagates to the caller.
      p.writeInt(originalData.length);
      IBinder binder = getService();
      binder.transact(ACTIVATE_CODE, p, r, 0);
      return r.createByteArray();
    } catch (RemoteException e) {
      Log.e(TAG, "VSIM Service not available");
      throw new VSIMServiceNotAvailableException(e);
    } finally {
      p.recycle();
      r.recycle();
    }
  }

  @Override
  public int activateDone() throws VSIMServiceNotAvailableException {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      IBinder binder = getService();
      binder.transact(ACTIVATE_DONE_CODE, p, r, 0);
      return r.readInt();
    } catch (RemoteException e) {
      Log.e(TAG, "VSIM Service not available");
      throw new VSIMServiceNotAvailableException(e);
    } finally {
      p.recycle();
      r.recycle();
    }
  }

  /**
   * Decodes with the platform default charset. A null array in the reply makes new String throw,
   * and the catch blocks of enroll, simList and auth turn that into a null result.
   */
  private String readCString(Parcel p) {
    byte[] abytes = p.createByteArray();
    return new String(abytes);
  }

  private IBinder getService() throws VSIMServiceNotAvailableException {
    // The service is looked up on every call with no caching, so each request reaches whatever
    // binder is currently registered.
    IBinder binder = ServiceManager.getService(SERVICE_NAME);
    if (binder == null) {
      Log.e(TAG, SERVICE_NAME + " not available");
      throw new VSIMServiceNotAvailableException("Service not available. ");
    }
    return binder;
  }

  /**
   * Converts the hex text to bytes with Utils.hexStringToBytes, sends them with TEST_CODE, and
   * returns the raw reply array.
   */
  public byte[] test(String hex) throws VSIMServiceNotAvailableException {
    Parcel p = Parcel.obtain();
    Parcel r = Parcel.obtain();
    try {
      p.writeInterfaceToken(INTERFACE_DESCRIPTOR);
      p.writeByteArray(Utils.hexStringToBytes(hex));
      IBinder binder = getService();
      binder.transact(TEST_CODE, p, r, 0);
      return r.createByteArray();
    } catch (RemoteException e) {
      Log.e(TAG, "Service not available");
      throw new VSIMServiceNotAvailableException(e);
    } finally {
      p.recycle();
      r.recycle();
    }
  }

}
