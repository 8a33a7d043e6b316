package com.mobile.businesshall.control

import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.utils.PreferenceUtils
import java.lang.ref.WeakReference

/**
 * The hall's page style (new or old) and the channel the hall was entered from.
 */
object BusinessStyleConfig {

    /**
     * Told when the style page is left with a changed style, so the page using the old style can
     * rebuild itself.
     */
    interface PauseListener {
        fun onPause()
    }

    private var pauseListener: WeakReference<PauseListener>? = null

    @Volatile
    private var pendingChange = false

    @Volatile
    private var channel: String = BusinessConstant.Channel.MIUI_MIHALL_CHANNEL

    /**
     * The user's choice on the style page, kept under BusinessConstant.PreferenceKey.STYLE_IS_TAB.
     * The new style is the default.
     */
    @JvmStatic
    fun isNewStyle(): Boolean = PreferenceUtils.get(BusinessConstant.PreferenceKey.STYLE_IS_TAB, true)

    @JvmStatic
    fun setNewStyleEnabled(enabled: Boolean) {
        PreferenceUtils.put(BusinessConstant.PreferenceKey.STYLE_IS_TAB, enabled)
    }

    /**
     * Whether the style changed while the style page was open and the change is not handled yet.
     */
    @JvmStatic
    fun hasPendingChange(): Boolean = pendingChange

    @JvmStatic
    fun setPendingChange(pending: Boolean) {
        pendingChange = pending
    }

    @JvmStatic
    fun getPauseListener(): WeakReference<PauseListener>? = pauseListener

    /**
     * The entry channel, e.g. "miui_mihall" from the launcher or "contact_mihall" from contacts.
     */
    @JvmStatic
    fun getChannel(): String = channel

    @JvmStatic
    fun setChannel(channel: String) {
        this.channel = channel
    }

    /**
     * Entering from contacts has its own channel type; every other entry counts as the hall's own.
     */
    @JvmStatic
    fun getChannelType(): String =
        if (channel == BusinessConstant.Channel.CONTACT_MIHALL_CHANNEL) {
            BusinessConstant.Channel.CONTACT_MIHALL_CHANNEL
        } else {
            BusinessConstant.Channel.MIUI_MIHALL_CHANNEL_TYPE
        }
}
