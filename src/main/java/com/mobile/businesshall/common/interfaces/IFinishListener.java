package com.mobile.businesshall.common.interfaces;

/**
 * A page that a fragment can ask to close itself.
 */
public interface IFinishListener {
    void finishPage();
}
