/*
 * Applies view updates through one API to either a RemoteViews or a live ViewGroup, whichever the
 * constructor received. Each setter checks remote first: if it is set, the call goes to the
 * same-named RemoteViews method, which records the change for when the RemoteViews is applied
 * later. Otherwise the view is looked up under root by id and changed at once. Setters that take a
 * method name reach the live view through invokeMethod by reflection, while the image, text,
 * chronometer, progress and visibility setters cast the view and call it directly.
 */
package com.syratec.android.common.widget;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;

import java.lang.reflect.Method;

public class WidgetDrawer {
	/**
	 * Each constructor sets exactly one of these two fields, and whether remote is non-null
	 * decides the branch in every setter.
	 */
	private RemoteViews remote = null;
	private ViewGroup root = null;

	public WidgetDrawer(ViewGroup root) {
		super();
		this.root = root;
	}

	public WidgetDrawer(RemoteViews remote) {
		super();
		this.remote = remote;
	}

	/**
	 * Finds the view under root and calls its public method named methodName whose single
	 * parameter type is exactly valueClass; primitive values arrive boxed and Method.invoke
	 * unboxes them. Any failure is logged through CLog.e and swallowed, so the caller gets no
	 * signal. This covers an unknown id (null view), a method that does not match, or an exception
	 * thrown by the method.
	 */
	@SuppressWarnings("unchecked")
	private void invokeMethod(int viewId, String methodName, Object value, Class<?> valueClass) {
		try {
			View v = root.findViewById(viewId);
			Class<? extends View> c = (Class<? extends View>) v.getClass();

			// The parameter type must match exactly, which is why each setter passes the primitive
			// class: setInt(id, "setMaxLines", 3) passes int.class and so resolves to
			// TextView.setMaxLines(int).
			Method m = c.getMethod(methodName, valueClass);

			m.invoke(v, value);
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	public void setBitmap(int viewId, String methodName, Bitmap value) {
		if (remote != null) {
			remote.setBitmap(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, Bitmap.class);
		}
	}

	public void setBoolean(int viewId, String methodName, boolean value) {
		if (remote != null) {
			remote.setBoolean(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, boolean.class);
		}
	}

	public void setByte(int viewId, String methodName, byte value) {
		if (remote != null) {
			remote.setByte(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, byte.class);
		}
	}

	public void setChar(int viewId, String methodName, char value) {
		if (remote != null) {
			remote.setChar(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, char.class);
		}
	}

	public void setCharSequence(int viewId, String methodName, CharSequence value) {
		if (remote != null) {
			remote.setCharSequence(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, CharSequence.class);
		}
	}

	public void setChronometer(int viewId, long base, String format, boolean started) {
		if (remote != null) {
			remote.setChronometer(viewId, base, format, started);
		} else {
			// Unlike the reflective setters, the typed setters cast and call the view directly, so
			// an unknown id or a view of another type throws instead of being logged.
			Chronometer chrono = (Chronometer) root.findViewById(viewId);
			chrono.setBase(base);
			chrono.setFormat(format);
			if (started) {
				chrono.start();
			} else {
				chrono.stop();
			}
		}
	}

	public void setDouble(int viewId, String methodName, double value) {
		if (remote != null) {
			remote.setDouble(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, double.class);
		}
	}

	public void setFloat(int viewId, String methodName, float value) {
		if (remote != null) {
			remote.setFloat(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, float.class);
		}
	}

	public void setImageViewBitmap(int viewId, Bitmap bitmap) {
		if (remote != null) {
			remote.setImageViewBitmap(viewId, bitmap);
		} else {
			ImageView imageView = (ImageView) root.findViewById(viewId);
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setImageViewResource(int viewId, int srcId) {
		if (remote != null) {
			remote.setImageViewResource(viewId, srcId);
		} else {
			ImageView imageView = (ImageView) root.findViewById(viewId);
			imageView.setImageResource(srcId);
		}
	}

	public void setImageViewUri(int viewId, Uri uri) {
		if (remote != null) {
			remote.setImageViewUri(viewId, uri);
		} else {
			ImageView imageView = (ImageView) root.findViewById(viewId);
			imageView.setImageURI(uri);
		}
	}

	public void setInt(int viewId, String methodName, int value) {
		if (remote != null) {
			remote.setInt(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, int.class);
		}
	}

	public void setLong(int viewId, String methodName, long value) {
		if (remote != null) {
			remote.setLong(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, long.class);
		}
	}

	public void setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
		if (remote != null) {
			remote.setProgressBar(viewId, max, progress, indeterminate);
		} else {
			ProgressBar pb = (ProgressBar) root.findViewById(viewId);
			// Max and progress are applied only to a determinate bar; for an indeterminate bar
			// they keep their old values and only the flag changes.
			if (!indeterminate) {
				pb.setMax(max);
				pb.setProgress(progress);
			}
			pb.setIndeterminate(indeterminate);
		}
	}

	public void setShort(int viewId, String methodName, short value) {
		if (remote != null) {
			remote.setShort(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, short.class);
		}
	}

	public void setString(int viewId, String methodName, String value) {
		if (remote != null) {
			remote.setString(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, String.class);
		}
	}

	public void setTextColor(int viewId, int color) {
		if (remote != null) {
			remote.setTextColor(viewId, color);
		} else {
			((TextView) root.findViewById(viewId)).setTextColor(color);
		}
	}

	public void setTextViewText(int viewId, CharSequence text) {
		if (remote != null) {
			remote.setTextViewText(viewId, text);
		} else {
			((TextView) root.findViewById(viewId)).setText(text);
		}
	}

	public void setUri(int viewId, String methodName, Uri value) {
		if (remote != null) {
			remote.setUri(viewId, methodName, value);
		} else {
			invokeMethod(viewId, methodName, value, Uri.class);
		}
	}

	public void setViewVisibility(int viewId, int visibility) {
		if (remote != null) {
			remote.setViewVisibility(viewId, visibility);
		} else {
			root.findViewById(viewId).setVisibility(visibility);
		}
	}

}
