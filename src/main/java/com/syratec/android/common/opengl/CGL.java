/*
 * Checks for and logs OpenGL errors after GL calls. When an error is pending, testError logs its
 * name with a file, method and line taken from the current stack.
 */
package com.syratec.android.common.opengl;

import com.syratec.android.common.network.CLog;

import javax.microedition.khronos.opengles.GL10;

/**
 * Classe utilitaire pour OpenGL
 */
public class CGL {

	static final boolean TEST_ERRORS = true;
	static int CLOG_ERROR = 0;

	
	public final static void testError(GL10 gl) {
		// The counter is static and never reset, so only the first five calls in the process query
		// glGetError. Once it passes five, later calls return without checking.
		CLOG_ERROR += 1;
		if (TEST_ERRORS && CLOG_ERROR <= 5) {
			int e = gl.glGetError();

			String msg;
			if (e != GL10.GL_NO_ERROR) {
				switch (e) {
					case GL10.GL_INVALID_ENUM:
						msg = "GL_INVALID_ENUM in %s::%s line %s";
						break;
					case GL10.GL_INVALID_VALUE:
						msg = "GL_INVALID_VALUE in %s::%s line %s";
						break;
					case GL10.GL_INVALID_OPERATION:
						msg = "GL_INVALID_OPERATION in %s::%s line %s";
						break;
					case GL10.GL_STACK_OVERFLOW:
						msg = "GL_STACK_OVERFLOW in %s::%s line %s";
						break;
					case GL10.GL_STACK_UNDERFLOW:
						msg = "GL_STACK_UNDERFLOW in %s::%s line %s";
						break;
					case GL10.GL_OUT_OF_MEMORY:
						msg = "GL_OUT_OF_MEMORY in %s::%s line %s";
						break;
					default:
						msg = "Unkown OpenGL Error (" + e + ") in %s::%s line %s";
				}
				// Index 3 of the stack trace is taken as the caller. The logged line is that
				// frame's line number minus one.
				StackTraceElement s = Thread.currentThread().getStackTrace()[3];
				CLog.e(msg, s.getFileName() + " | " + s.getMethodName() + " | " + (s.getLineNumber() - 1));
			}
		}
	}
}
