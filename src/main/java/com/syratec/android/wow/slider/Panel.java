/*
 * Sliding LinearLayout that reads its side, duration, interpolator, handle drawables and child ids
 * from XML attributes in the constructor. After inflation it finds the handle and content
 * children, hides the content and makes a handle click toggle it. The open state is simply the
 * content's visibility, with no separate flag. Only opening with animation slides the content in
 * from the panel's own side.
 */
package com.syratec.android.wow.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.syratec.android.wow.R;

/**
 * Panneau coulissant : un clic sur la poignée (attribut handle) montre ou cache le contenu
 * (attribut content). Fermé au départ.
 */
public class Panel extends LinearLayout {

	/** Valeurs de l'attribut position : côté de l'écran où se trouve le panneau */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/**
	 * Slide length in milliseconds; the default is 750.
	 */
	private int duration;
	private int position;
	/**
	 * True for a constant-speed slide, false for an accelerating one.
	 */
	private boolean linearFlying;
	private Drawable openedHandle;
	private Drawable closedHandle;
	/**
	 * Child ids; the defaults are R.id.panelHandle and R.id.panelContent.
	 */
	private int handleId;
	private int contentId;
	private View handle;
	private View content;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, TOP);
		linearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		handleId = a.getResourceId(R.styleable.Panel_handle, R.id.panelHandle);
		contentId = a.getResourceId(R.styleable.Panel_content, R.id.panelContent);
		// The TypedArray has to be recycled after its values have been read.
		a.recycle();
		// A TOP or BOTTOM panel stacks its children vertically; LEFT or RIGHT lays them out side
		// by side.
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children only exist once inflation is done, so both ids must be present in the panel's
		// layout.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
		// Panels always start closed.
		content.setVisibility(GONE);
		updateHandle();
	}

	public boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * Ouvre ou ferme le panneau ; à l'ouverture animée, le contenu glisse depuis le bord du panneau.
	 */
	public void setOpen(boolean open, boolean animate) {
		// Closing, or reopening a panel that is already open, just changes visibility without
		// animating.
		if (animate && open && !isOpen()) {
			boolean vertical = getOrientation() == VERTICAL;
			// The value is in units of the content's own size. For BOTTOM, the vertical slide runs
			// y from 1 (one height below) to 0; for TOP, it starts at -1.
			float from = position == TOP || position == LEFT ? -1f : 1f;
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, vertical ? 0f : from,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, vertical ? from : 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			slide.setDuration(duration);
			slide.setInterpolator(linearFlying ? new LinearInterpolator() : new AccelerateInterpolator());
			content.startAnimation(slide);
		}
		content.setVisibility(open ? VISIBLE : GONE);
		updateHandle();
	}

	private void updateHandle() {
		Drawable d = isOpen() ? openedHandle : closedHandle;
		// With no drawable for the current state, the handle keeps its present background.
		if (d != null) {
			handle.setBackgroundDrawable(d);
		}
	}
}
