package com.syratec.stubs.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's Android host. The legacy org.apache.http client of the app comes whole from
 * httpclient 4.5: the sandbox would otherwise mix it with the older copies of some of its classes that the
 * Android jar holds.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
