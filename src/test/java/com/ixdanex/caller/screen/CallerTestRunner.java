package com.ixdanex.caller.screen;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the device's ITelephony to the app's stand-in in stubs/, so the
 * call screens' reflective getITelephony fails inside their own catch, as on a phone without
 * that service.
 */
public class CallerTestRunner extends RobolectricTestRunner {

	public CallerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// This class is left to the parent loader, so the stub on the test classpath is used
		// instead of one from the Android jar.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}
}
