/*
 * Drives a Renderer from a dedicated GLThread whose monitor guards all shared state. The UI-thread
 * callbacks (pause, resume, surface created, resized, destroyed, detach) only set flags under that
 * lock and call notifyAll. The render loop waits on the same lock until the view is drawable,
 * builds the EGL context and surface lazily, then draws frame after frame. setRenderer must run
 * before any of those callbacks, since each one goes through the thread it creates.
 */
package com.syratec.android.common.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Vue OpenGL ES 1.0 sur une SurfaceView : le Renderer tourne sur son propre thread, avec l'EGL de la
 * plate-forme. Il reçoit onSurfaceCreated, puis onSurfaceChanged, puis onDrawFrame en continu tant que
 * la surface existe, a une taille et que la vue n'est pas en pause. Le contexte GL est perdu à la
 * pause et avec la surface : onSurfaceCreated est rappelé à la reprise.
 */
public class FixedGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public interface EGLConfigChooser {
		EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}

	public interface OnTrackballListener {
		boolean onTrackballEvent(MotionEvent event);
	}

	public interface IOpenglUnsupportedListener {
		void openglUnsupported();
	}

	private Renderer mRenderer;
	private EGLConfigChooser mEGLConfigChooser;
	private OnTrackballListener mTrackballListener;
	private IOpenglUnsupportedListener mUnsupportedListener;
	private GLThread mGLThread;

	public FixedGLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	public void setEGLConfigChooser(EGLConfigChooser chooser) {
		mEGLConfigChooser = chooser;
	}

	/**
	 * Démarre le thread de rendu, qui attend la surface.
	 */
	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
		mGLThread = new GLThread();
		mGLThread.start();
	}

	public void setOnTrackballListener(OnTrackballListener listener) {
		mTrackballListener = listener;
	}

	public void setOnOpenglUnsupportedListener(IOpenglUnsupportedListener listener) {
		mUnsupportedListener = listener;
	}

	public void onPause() {
		mGLThread.setPaused(true);
	}

	public void onResume() {
		mGLThread.setPaused(false);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (mTrackballListener != null) {
			return mTrackballListener.onTrackballEvent(event);
		}
		// Without a listener, the default SurfaceView handling applies.
		return super.onTrackballEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mGLThread.setHasSurface(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mGLThread.onWindowResize(w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// La surface n'existe plus au retour : le thread doit l'avoir rendue
		mGLThread.setHasSurface(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Fin du thread de rendu
		mGLThread.requestExitAndWait();
		super.onDetachedFromWindow();
	}

	class GLThread extends Thread {
		private boolean mDone;
		private boolean mExited;
		private boolean mPaused;
		private boolean mHasSurface;
		private boolean mSizeChanged = true;
		private int mWidth;
		private int mHeight;
		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface;

		GLThread() {
			super("GLThread");
		}

		@Override
		public void run() {
			mEgl = (EGL10) EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			mEgl.eglInitialize(mEglDisplay, new int[2]);
			try {
				while (true) {
					EGLConfig config = null;
					GL10 gl;
					int w;
					int h;
					boolean changed;
					synchronized (this) {
						// Waits while paused, without a surface, or with a zero width or height.
						// For example, after surfaceCreated but before surfaceChanged the size is
						// still 0x0, so nothing is drawn yet.
						while (!mDone && (mPaused || !mHasSurface || mWidth == 0 || mHeight == 0)) {
							// A zero size alone keeps the context. Only pause or surface loss
							// releases it, so the next pass rebuilds it and calls onSurfaceCreated
							// again.
							if (mPaused || !mHasSurface) {
								// contexte perdu
								release();
							}
							wait();
						}
						if (mDone) {
							return;
						}
						if (mEglSurface == null) {
							config = chooseConfig();
							if (config == null) {
								// With no config, leaves the loop for the unsupported listener;
								// the finally block then releases EGL and ends the thread.
								break;
							}
							mEglContext = mEgl.eglCreateContext(mEglDisplay, config, EGL10.EGL_NO_CONTEXT, null);
							mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, config, getHolder(), null);
							mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
						}
						// Values are copied under the lock so the renderer calls below run outside
						// it, and the UI thread's setters are not held up by drawing.
						gl = (GL10) mEglContext.getGL();
						w = mWidth;
						h = mHeight;
						changed = mSizeChanged;
						mSizeChanged = false;
					}
					if (config != null) {
						mRenderer.onSurfaceCreated(gl, config);
						// A fresh context always gets onSurfaceChanged, even when the size did not
						// change.
						changed = true;
					}
					if (changed) {
						mRenderer.onSurfaceChanged(gl, w, h);
					}
					mRenderer.onDrawFrame(gl);
					mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
				}
				if (mUnsupportedListener != null) {
					mUnsupportedListener.openglUnsupported();
				}
			} catch (InterruptedException e) {
				// fin du thread
			} finally {
				// mExited and notifyAll let a caller blocked in setHasSurface(false) stop waiting
				// once the thread ends, whichever way the loop was left.
				synchronized (this) {
					release();
					mEgl.eglTerminate(mEglDisplay);
					mExited = true;
					notifyAll();
				}
			}
		}

		private EGLConfig chooseConfig() {
			if (mEGLConfigChooser != null) {
				return mEGLConfigChooser.chooseConfig(mEgl, mEglDisplay);
			}
			// Par défaut : un depth buffer 16 bits
			EGLConfig[] configs = new EGLConfig[1];
			// Asks for one config with a depth buffer of at least 16 bits. When nothing matches,
			// configs[0] stays null and run takes the unsupported path.
			mEgl.eglChooseConfig(mEglDisplay, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, configs, 1, new int[1]);
			return configs[0];
		}

		/** Rend la surface et le contexte EGL. */
		private void release() {
			if (mEglSurface != null) {
				// Unbinds first so the surface and context are not current while they are
				// destroyed.
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				mEgl.eglDestroyContext(mEglDisplay, mEglContext);
				mEglSurface = null;
				mEglContext = null;
				// Wakes a UI thread blocked in setHasSurface(false).
				notifyAll();
			}
		}

		synchronized void setPaused(boolean paused) {
			mPaused = paused;
			notifyAll();
		}

		synchronized void setHasSurface(boolean hasSurface) {
			mHasSurface = hasSurface;
			notifyAll();
			// Blocks the caller of surfaceDestroyed until the GL thread has released the EGL
			// surface or exited. An interrupt restores the interrupt flag and returns early.
			while (!hasSurface && mEglSurface != null && !mExited) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void onWindowResize(int w, int h) {
			mWidth = w;
			mHeight = h;
			// Makes the next frame call onSurfaceChanged with the new size.
			mSizeChanged = true;
			notifyAll();
		}

		void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
				// The loop checks mDone on every frame and inside its wait, so the thread returns
				// before drawing again. join then waits for the finally block's EGL teardown.
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
