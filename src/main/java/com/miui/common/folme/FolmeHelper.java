/*
 * Static helpers that attach Folme touch feedback to views. Each builds a touch style from
 * Folme.useAt(view), overrides scale, tint, alpha or background, then binds it with handleTouchOf.
 * All but applyPressedTintStyle and clean return early on a null view, and clean releases the
 * Folme state held for a view.
 */
package com.miui.common.folme;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.IFolme;
import miuix.animation.ITouchStyle;

public class FolmeHelper {
	/**
	 * Alpha used by the one-argument onBackKeyPress.
	 */
	public static final float ALPHA_BACK = 0.6f;
	public static final float SCALE_CARD = 0.9f;
	private static final String PACKAGE_NAME = "com.miui.core";
	
	private static int MIUI_SDK_LEVEL = -1;
    /**
     * Sets scale 1f for both DOWN and UP so a press does not resize the view, and returns the
     * IFolme so callers can configure it further.
     */
    public static IFolme applyPressedTintStyle(View view) {
        IFolme folme = Folme.useAt(view);
		folme.touch().setScale(1f, ITouchStyle.TouchType.DOWN)
				.setScale(1f, ITouchStyle.TouchType.UP)
				.handleTouchOf(view,true);
        return folme;
    }
	
	public static void applyPressedWithoutBg(View v) {
		if(v == null) return;
		Folme.useAt(v).touch()
				.setTint(0f, 0f, 0f, 0f)
				.setBackgroundColor(0.08f, 0f, 0f, 0f)
				.setScale(1f)
				.handleTouchOf(v);
	}
	
	public static void onBackKeyPress(View v,float alpha) {
		if(v == null) return;
		Folme.useAt(v).touch()
				.setAlpha(alpha)
				.setScale(1f)
				.handleTouchOf(v);
	}
	
	public static void  onBackKeyPress(View v) {
		if(v == null) return;
		Folme.useAt(v).touch()
				.setAlpha(ALPHA_BACK)
				.setScale(1f)
				.handleTouchOf(v);
	}
	
	public static void onCardPress(View v) {
		if(v == null) return;
		// Keeps the touch style's defaults, whereas the other helpers override at least one
		// property.
		Folme.useAt(v).touch()
				.handleTouchOf(v);
	}
	
	public static void onCardPressJustScale(View v) {
		if(v == null) return;
		Folme.useAt(v).touch()
				.setTint(0f, 0f, 0f, 0f)
				.handleTouchOf(v);
	}
	
	public static void onCapButtonPress(View v) {
		if(v == null) return;
		Folme.useAt(v).touch()
				.setScale(1f)
				.handleTouchOf(v);
	}

	/**
	 * 默认不加缩放，是View
	 **/
	public static void onDefaultViewPress(View v) {
		if(v == null) return;
		Folme.useAt(v).touch()
				.setScale(1f)
				.handleTouchOf(v);
	}

	public static void clean(View v) {
		Folme.clean(v);
	}

	public static void onCardViewWithScale(View v) {
		if(v == null) return;
		// Passes SCALE_CARD (0.9f) where the other helpers pass 1f for scale.
		Folme.useAt(v).touch()
				.setScale(SCALE_CARD)
				.handleTouchOf(v);
	}
}
