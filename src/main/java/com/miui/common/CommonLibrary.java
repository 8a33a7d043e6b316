/*
 * Ties the common library to the application lifecycle: environment setup then ThreadPool startup
 * on create, and ThreadPool shutdown on destroy.
 */
package com.miui.common;

import com.miui.common.thread.ThreadPool;
import com.miui.common.utils.Utilities;

public class CommonLibrary {

	public static void onApplicationCreate(CommonLibraryParameter libraryParameter) {
		Utilities.initEnvironment(libraryParameter.app, libraryParameter.mainProcessName);
		ThreadPool.startup();
	}

	public static void onApplicationDestroy() {
		ThreadPool.shutdown();
	}
}
