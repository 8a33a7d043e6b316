/*
 * Shows a full-screen promotional popup for a diversion object passed in the intent under
 * "popDiversion". Without that extra the activity finishes at once; otherwise tapping the image
 * starts the diversion, tapping close just finishes, and touches outside are ignored.
 */
package com.miui.flow.main

import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.miui.flow.util.XFDiversionHelper
import com.miui.library.base.component.BaseActivity
import com.miui.virtualsim.R
import com.miui.virtualsim.widget.RoundImageView

class XFPopupActivity:BaseActivity() {

    lateinit var popDiversion:XFDiversionHelper.Diversion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside taps are ignored, so only the image or the close button ends the popup.
        setFinishOnTouchOutside(false)
        setContentView(R.layout.xf_home_pop)
        val diversion: XFDiversionHelper.Diversion? = intent.getParcelableExtra("popDiversion")
        if(diversion!=null){
            popDiversion = diversion
            initView()
        }else{
            finish()
        }
    }

    fun initView() {
        val rivImage = findViewById<RoundImageView>(R.id.rivImage)
        rivImage.setOnClickListener{
            XFDiversionHelper().startDiversion(this,popDiversion)
            finish()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener{
            finish()
        }
        // Glide ties the image request to this activity, so closing it stops the load.
        Glide.with(this).load(popDiversion.imageUrl).into(rivImage)
    }
}
