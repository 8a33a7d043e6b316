/*
 * Rotates a flipper through notice titles. Each run advances the shared index, wrapping past the
 * end to 0, writes the next title into the hidden text view, and flips to it. It then swaps the
 * two view references and reposts itself after 5000 ms while more than one notice exists.
 */
package com.miui.flow.main

class HeaderFlipRunnable(
    private val helper: XFMainFragmentNew.HeaderViewHelper,
    private val fragment: XFMainFragmentNew
) : Runnable {

    override fun run() {
        if (helper.noticeList.isEmpty()) {
            return
        }
        helper.noticeIndex += 1
        if (helper.noticeIndex >= helper.noticeList.size) {
            helper.noticeIndex = 0
        }
        helper.tvNoticePrepare.text = helper.noticeList[helper.noticeIndex].title
        helper.vfNotice.showNext()

        val tvNotice = helper.tvNotice
        helper.tvNotice = helper.tvNoticePrepare
        helper.tvNoticePrepare = tvNotice

        if (helper.noticeList.size > 1) {
            fragment.handler.postDelayed(this, 5000)
        }
    }
}
