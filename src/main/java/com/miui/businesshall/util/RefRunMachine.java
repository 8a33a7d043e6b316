/*
 * Produces a value on a ThreadPool worker and delivers it on the UI thread. Provider and consumer
 * are held only weakly, so each step is skipped once its target has been collected.
 */
package com.miui.businesshall.util;

import com.miui.common.thread.ThreadPool;

import java.lang.ref.WeakReference;

/**
 * 用于在工作线程中执行相关代码，在主线程中执行相关代码，代码中无需考虑弱引用处理等
 * 接口方法均在引用不会空时才执行
 */
public class RefRunMachine<T> {

	private WeakReference<Provider<T>> providerRef = null;
	private WeakReference<Consumer<T>> consumerRef = null;

	public RefRunMachine(Provider<T> provider, Consumer<T> consumer) {
		providerRef = new WeakReference<Provider<T>>(provider);
		consumerRef = new WeakReference<Consumer<T>>(consumer);
	}

	public void execute() {
		ThreadPool.runOnPool(() -> {
			Provider<T> provider = providerRef.get();
			if (provider == null) {
				return;
			}

			// The UI task holds the result strongly, so the provider may be collected before the
			// value is delivered.
			final T t = provider.produce();
			ThreadPool.runOnUi(() -> {
				Consumer<T> consumer = consumerRef.get();
				if (consumer == null) {
					return;
				}

				consumer.comsume(t);
			});
		});
	}

	public interface Provider<R> {
		R produce();
	}

	public interface Consumer<Q> {
		void comsume(Q q);
	}
}
