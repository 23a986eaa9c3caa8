package com.syratec.stubs.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's Android host. The legacy org.apache.http client of the app comes whole from
 * httpclient 4.5: the sandbox would otherwise mix it with the older copies of some of its classes that the
 * Android jar holds. The platform's GL and EGL API (javax.microedition.khronos) is loaded in the sandbox, as
 * the android classes are, so that its shadow (DeviceEgl) applies; the native bindings behind its constants
 * (com.google.android.gles_jni) are instrumented, so that they load without their native library.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").addInstrumentedPackage("com.google.android.gles_jni.");
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
			}
		};
	}
}
