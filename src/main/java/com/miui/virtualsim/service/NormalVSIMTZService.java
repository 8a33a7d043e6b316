package com.miui.virtualsim.service;

/**
 * The TrustZone app reached through the binder service it registers on phones that ship it
 * (com.xiaomi.vsimservice).
 */
public class NormalVSIMTZService extends VSIMTZServiceImpl {
}
