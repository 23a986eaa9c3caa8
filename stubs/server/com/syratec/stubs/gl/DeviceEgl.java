package com.syratec.stubs.gl;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the platform's EGL entry point: EGLContext.getEGL() answers the device's EGL, here the EGL of
 * StubGL10 (there is no native EGL under the JVM). HostRunner has the sandbox load javax.microedition.khronos
 * so that this shadow applies.
 */
@Implements(EGLContext.class)
public class DeviceEgl {

	private static final EGL EGL = new StubGL10.Egl();

	@Implementation
	protected static EGL getEGL() {
		return EGL;
	}
}
