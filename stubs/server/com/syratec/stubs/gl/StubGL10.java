package com.syratec.stubs.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.0 driver (GL10, a proxy) and its EGL (EGL10, the Egl class), which
 * the host hands to the app through EGLContext.getEGL() (DeviceEgl): there is no GL under the JVM. Every GL
 * call does nothing, except what the app reads back: increasing ids from glGenTextures, glGetError 0
 * (GL_NO_ERROR), plain strings from glGetString (no texture compression extension), glReadPixels filled with
 * the clear colour. The EGL gives a config from eglChooseConfig, a window surface, a context whose getGL() is
 * a new GL stand-in, and eglSwapBuffers waits for the next frame of a 60 Hz screen. It counts what a test
 * checks of the drawing: frames (colour clears), draws of the scene (byte indices) and of the models (short
 * indices), and a hash of the fixed-point vertices given during the last whole frame (the models' skinned pose).
 */
public class StubGL10 implements InvocationHandler {

	public static volatile int frames;
	public static volatile int sceneDraws;
	public static volatile int modelDraws;
	public static volatile long pose;

	private int lastTextureId;
	private long framePose;
	/** Couleur d'effacement, octets R,G,B,A lus comme un int little-endian. */
	private int clearColor = 0xff000000;

	public static GL10 newGL() {
		return (GL10) Proxy.newProxyInstance(StubGL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new StubGL10());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("glGenTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids[(Integer) args[2] + i] = ++lastTextureId;
			}
		} else if (name.equals("glClearColor")) {
			clearColor = 0;
			for (int i = 3; i >= 0; i--) {
				clearColor = (clearColor << 8) | Math.round((Float) args[i] * 255);
			}
		} else if (name.equals("glClear") && ((Integer) args[0] & GL10.GL_COLOR_BUFFER_BIT) != 0) {
			pose = framePose;
			framePose = 0;
			frames++;
		} else if (name.equals("glVertexPointer") && (Integer) args[1] == GL10.GL_FIXED) {
			IntBuffer vertices = (IntBuffer) args[3];
			for (int i = 0; i < vertices.limit(); i++) {
				framePose = framePose * 31 + vertices.get(i);
			}
		} else if (name.equals("glDrawElements")) {
			if ((Integer) args[2] == GL10.GL_UNSIGNED_BYTE) {
				sceneDraws++;
			} else {
				modelDraws++;
			}
		} else if (name.equals("glReadPixels")) {
			IntBuffer pixels = (IntBuffer) args[6];
			int count = (Integer) args[2] * (Integer) args[3];
			for (int i = 0; i < count; i++) {
				pixels.put(pixels.position() + i, clearColor);
			}
		} else if (name.equals("glGetString")) {
			switch ((Integer) args[0]) {
				case GL10.GL_VERSION:
					return "OpenGL ES-CM 1.0";
				case GL10.GL_EXTENSIONS:
					return "GL_OES_fixed_point";
				default:
					return "StubGL10";
			}
		} else if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("toString")) {
			return "StubGL10";
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return Boolean.TRUE;
		}
		if (type == int.class) {
			return 0;
		}
		return null;
	}

	public static class Egl implements EGL10 {
		public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
			// Toute demande trouve une configuration
			if (size > 0) {
				configs[0] = new EGLConfig() {
				};
			}
			if (num != null) {
				num[0] = 1;
			}
			return true;
		}

		public EGLDisplay eglGetDisplay(Object nativeDisplay) {
			return new EGLDisplay() {
			};
		}

		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return true;
		}

		public int eglGetError() {
			return EGL_SUCCESS;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return true; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) {
			final GL10 gl = newGL();
			return new EGLContext() {
				public GL getGL() {
					return gl;
				}
			};
		}

		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] a) {
			return new EGLSurface() {
			};
		}

		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attrib, int[] v) { return true; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return true; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
		public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attrib, int[] v) { return true; }
		public String eglQueryString(EGLDisplay d, int name) { return "StubGL10"; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attrib, int[] v) { return true; }
		public boolean eglReleaseThread() { return true; }
		public boolean eglTerminate(EGLDisplay d) { return true; }
		public boolean eglWaitGL() { return true; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	}
}
