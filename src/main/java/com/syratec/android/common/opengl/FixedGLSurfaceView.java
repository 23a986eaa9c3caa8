package com.syratec.android.common.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.syratec.stubs.gl.StubGL10;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Vue OpenGL ES 1.0 : le Renderer tourne sur son propre thread. Il reçoit onSurfaceCreated, puis
 * onSurfaceChanged, puis onDrawFrame en continu tant que la vue est attachée, a une taille et
 * n'est pas en pause. Le contexte GL est perdu à la pause : onSurfaceCreated est rappelé à la
 * reprise. Le GL et l'EGL sont ceux de StubGL10 (pas d'OpenGL sous la JVM).
 */
public class FixedGLSurfaceView extends View {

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
		return super.onTrackballEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mGLThread != null) {
			mGLThread.setHasSurface(true);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mGLThread != null) {
			mGLThread.onWindowResize(w, h);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Plus de surface : fin du thread de rendu
		if (mGLThread != null) {
			mGLThread.requestExitAndWait();
		}
		super.onDetachedFromWindow();
	}

	class GLThread extends Thread {
		private boolean mDone;
		private boolean mPaused;
		private boolean mHasSurface;
		private boolean mSizeChanged = true;
		private int mWidth;
		private int mHeight;

		GLThread() {
			super("GLThread");
		}

		@Override
		public void run() {
			EGL10 egl = new StubGL10.Egl();
			EGLDisplay display = egl.eglGetDisplay(null);
			GL10 gl = null;
			try {
				while (true) {
					int w;
					int h;
					boolean changed;
					synchronized (this) {
						while (!mDone && (mPaused || !mHasSurface || mWidth == 0 || mHeight == 0)) {
							if (mPaused || !mHasSurface) {
								// contexte perdu
								gl = null;
							}
							wait();
						}
						if (mDone) {
							return;
						}
						w = mWidth;
						h = mHeight;
						changed = mSizeChanged;
						mSizeChanged = false;
					}
					if (gl == null) {
						EGLConfig config = chooseConfig(egl, display);
						if (config == null) {
							if (mUnsupportedListener != null) {
								mUnsupportedListener.openglUnsupported();
							}
							return;
						}
						gl = StubGL10.newGL();
						mRenderer.onSurfaceCreated(gl, config);
						changed = true;
					}
					if (changed) {
						mRenderer.onSurfaceChanged(gl, w, h);
					}
					mRenderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, null);
				}
			} catch (InterruptedException e) {
				// fin du thread
			}
		}

		private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			if (mEGLConfigChooser != null) {
				return mEGLConfigChooser.chooseConfig(egl, display);
			}
			// Par défaut : un depth buffer 16 bits
			EGLConfig[] configs = new EGLConfig[1];
			egl.eglChooseConfig(display, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, configs, 1, new int[1]);
			return configs[0];
		}

		synchronized void setPaused(boolean paused) {
			mPaused = paused;
			notifyAll();
		}

		synchronized void setHasSurface(boolean hasSurface) {
			mHasSurface = hasSurface;
			notifyAll();
		}

		synchronized void onWindowResize(int w, int h) {
			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
			notifyAll();
		}

		void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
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
