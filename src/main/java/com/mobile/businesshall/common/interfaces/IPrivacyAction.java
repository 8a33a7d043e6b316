/*
 * Callback interface whose onPrivacy method receives one boolean, hasAccept.
 */
package com.mobile.businesshall.common.interfaces;

public interface IPrivacyAction {
  public void onPrivacy(boolean hasAccept);
}
