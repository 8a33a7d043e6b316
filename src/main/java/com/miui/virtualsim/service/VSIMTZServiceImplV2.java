/*
 * Implements VSIMTZService over the vendor IVSIMService interface rather than raw parcels,
 * converting Java byte arrays into the ArrayList<Byte> or String arguments that interface takes.
 * Each call fetches the service through getService, which throws VSIMServiceNotAvailableException
 * when IVSIMService.getService fails or returns null. Most methods log any failure and turn it
 * into false or null.
 */
package com.miui.virtualsim.service;

import android.os.RemoteException;
import android.util.Log;

import com.miui.virtualsim.security.TZUtil;
import com.miui.virtualsim.utils.reflection.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import vendor.xiaomi.hardware.vsimapp.V1_0.IVSIMService;

public class VSIMTZServiceImplV2 extends VSIMTZService {
  private static final String TAG = "VS-VSIMTZServiceImplV2";

  @Override
  public boolean isSupportEnrollV3() {
    // Looks for enroll_v3 by reflection on the runtime class of the service object, so an
    // interface without that method reports false instead of failing; any exception, including a
    // missing service, also yields false.
    try {
      IVSIMService service = getService();
      Method enroll =
          ReflectionUtils.findMethod(
              service.getClass(),
              "enroll_v3",
              int.class);
      if (enroll != null) {
        Log.i(TAG, "support enroll_v3, 2048");
        return true;
      }
    } catch (Exception e) {}

    Log.i(TAG, "don't support enroll_v3, 1024");
    return false;
  }

  @Override
  public String enroll() {
    try {
      int publicKeyLen = TZUtil.getTzPublicKeyLength();
      // A key length of exactly 1024 uses the original enroll call; any other length, such as
      // 2048, goes to enroll_v3 with that length.
      if (publicKeyLen == 1024) {
        return getService().enroll();
      } else {
        return enroll(publicKeyLen);
      }
    } catch (Exception e) {
      Log.e(TAG, "failed to enroll", e);
      return null;
    }
  }

  private String enroll(int publicKeyLength) throws VSIMServiceNotAvailableException, RemoteException{
    Log.i(TAG, "use enroll_v3 ,publicKeyLength:"+publicKeyLength);
    return getService().enroll_v3(publicKeyLength);
  }

  @Override
  public boolean isEnrolled() {
    try {
      int value = getService().is_enrolled();
      Log.i(TAG, "isEnrolled " + value);
      return (value != 0);
    } catch (Exception e) {
      Log.e(TAG, "failed to get isEnrolled state", e);
      return false;
    }
  }

  @Override
  public boolean simAdd(byte[] simData) throws VSIMServiceNotAvailableException {
    // Boxes each byte into the list form that sim_add takes; a null simData throws
    // NullPointerException here, before the try.
    ArrayList<Byte> data = new ArrayList<Byte>();
    for (int i = 0; i < simData.length; i++) {
      data.add(simData[i]);
    }
    try {
      int errcode = getService().sim_add(data);
      if (errcode == 0) {
        return true;
      }
      Log.e(TAG, "failed to add sim to TZ, errcode " + errcode);
    } catch (Exception e) {
      Log.e(TAG, "failed to add sim to TZ", e);
    }
    return false;
  }

  @Override
  public boolean simDel(byte[] imsiBytes) {
    try {
      // The IMSI bytes are decoded into a String with the platform default charset, because this
      // interface takes the IMSI as text.
      int errcode = getService().sim_del(new String(imsiBytes));
      if (errcode == 0) {
        return true;
      }
      Log.e(TAG, "failed to del sim to TZ, errcode " + errcode);
    } catch (Exception e) {
      Log.e(TAG, "failed to del sim to TZ", e);
    }
    return false;
  }

  @Override
  public byte[] simGet(byte[] imsiBytes) {
    try {
      ArrayList<Byte> simList = getService().sim_get(new String(imsiBytes));
      // A null or empty list counts as no data and yields null, the same result as an exception.
      if (simList == null || simList.size() == 0) {
        Log.w(TAG, "sim_get from TZ result is empty, imsi is "+new String(imsiBytes).substring(10));
      } else {
        byte[] resultArray = new byte[simList.size()];
        for (int i = 0; i < simList.size(); i++) {
          resultArray[i] = simList.get(i);
        }
        return resultArray;
      }
    } catch (Exception e) {
      Log.e(TAG, "failed to get simdata from TZ", e);
    }
    return null;
  }

  @Override
  public String simList() {
    try {
      return getService().sim_list();
    } catch (Exception e) {
      Log.e(TAG, "failed to get simlist from TZ", e);
      return null;
    }
  }

  @Override
  public String auth(byte[] imsiBytes, byte[] rnd) {
    try {
      return getService().auth(new String(imsiBytes), new String(rnd));
    } catch (Exception e) {
      Log.e(TAG, "failed to auth from TZ", e);
      return null;
    }
  }

  @Override
  public String auth(byte[] imsiBytes,byte[] rnd,byte[] token) {
    ArrayList<Byte> nounceList = new ArrayList<Byte>();
    for (int i = 0; i < token.length; i++) {
      nounceList.add(token[i]);
    }
    try {
      // The token goes over as a list together with its size, while the IMSI and rnd are sent as
      // Strings.
      return getService().auth2(new String(imsiBytes), new String(rnd), nounceList.size(), nounceList);
    } catch (Exception e) {
      Log.e(TAG, "failed to auth from TZ", e);
      return null;
    }
  }

  @Override
  public byte[] active(byte[] originalData) throws VSIMServiceNotAvailableException {
    return null;
  }

  @Override
  public int activateDone() throws VSIMServiceNotAvailableException {
    return 0;
  }

  private IVSIMService getService() throws VSIMServiceNotAvailableException {
    IVSIMService service = getIVSIMService();
    if (service == null) {
      throw new VSIMServiceNotAvailableException("IVSIMService not available. ");
    }
    return service;
  }

  /**
   * Any exception from the lookup is printed and turned into null, so getService reports every
   * lookup failure the same way.
   */
  private IVSIMService getIVSIMService() {
    try {
      return IVSIMService.getService();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
