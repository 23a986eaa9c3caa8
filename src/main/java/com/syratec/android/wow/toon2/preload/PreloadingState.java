/*
 * Process-wide observable singleton that counts loader requests. Loaders call addRequest before
 * each download and requestDone after it, with requestOk or requestFailed for the outcome.
 * addRequest, requestDone, setLoading and setModel notify observers. getRequestStates turns the
 * counts into a progress text.
 */
package com.syratec.android.wow.toon2.preload;

import com.syratec.android.common.mvc.SimpleModel;
import com.syratec.android.wow.toon2.Model;

public class PreloadingState extends SimpleModel {
	private static PreloadingState instance;
	private Model model;
	private boolean loading = false, preload=false;
	private int doneRequests, pendingRequests, failedRequests, textureDone;
	private int maxPercent;
	
	private PreloadingState() {
		reset(false);
	}

	public static final PreloadingState getInstance() {
		if (instance == null) {
			instance = new PreloadingState();
		}
		return instance;
	}
	
	public void reset(boolean preload) {
		loading = false;
		this.preload = preload;
		textureDone = 0;
		failedRequests = 0;
		doneRequests = 0;
		pendingRequests = 0;
	}

	public boolean isLoading() {
		return loading;
	}
	public boolean isPreload() {
		return preload;
	}
	public void setLoading(boolean loading) {
		this.loading = loading;
		update();
	}
	public void setModel(Model model) {
		this.model = model;
		update();
	}
	public Model getModel() {
		return model;
	}
	
	public synchronized void requestOk(String file) {
		doneRequests++;
		if(file.endsWith(".png")) {
			textureDone++;
		}
	}
	
	public synchronized void requestFailed(String file) {
		// A failure is counted unless the path both ends in .anm and contains /item/.
		if(!file.endsWith(".anm") || !file.contains("/item/")) {
			failedRequests++;
		}
	}
	
	public synchronized void addRequest(String file) {
		pendingRequests++;
		update();
	}
	
	public synchronized void requestDone(String file) {
		pendingRequests--;
		if(pendingRequests <= 0) {
			loading = false;
		}
		update();
	}
	
	public String getRequestStates() {
		int percent = 0;
		// With no requests at all the result is 0%, which avoids dividing by zero. With 10 done
		// and 2 pending it is 1000 / (10 + 30) = 25%.
		if(pendingRequests > 0 || doneRequests > 0) {
			// Percent, with each pending request weighted 15 times
			percent = (doneRequests * 100) / (doneRequests + (pendingRequests*15));
		}
		// Few requests done: forget the previous maximum
		if(doneRequests < 5) {
			maxPercent = 0;
		}
		// Once 5 requests are done, the shown value never drops: if a new pending request turns
		// 25% into 1000 / 55 = 18%, the text still shows 25%.
		if(percent > maxPercent) {
			maxPercent = percent;
		}
		if(maxPercent > percent) {
			percent = maxPercent;
		}
		return percent + "%";
	}
}
