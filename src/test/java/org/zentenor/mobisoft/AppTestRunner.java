/*
 * Runs tests under Robolectric with a class loader that leaves org.apache.http to the
 * application's class path.
 */
package org.zentenor.mobisoft;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. The Android jar carries a few old org.apache.http classes
 * (conn.ssl, conn.scheme, params) that would shadow those of the app's HttpClient 4.5 and break it
 * (NoSuchFieldError INSTANCE), so that package is loaded from the app's class path instead.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's default configuration for the method, so only this one package
		// changes and every other rule stays as Robolectric sets it.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
