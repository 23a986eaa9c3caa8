/*
 * Fills the adapter on the calling thread inside startLoading. Before returning it reports
 * success, or error on any exception. It never counts as loading, so cancelling does nothing.
 */
package com.syratec.android.common.fastlistview;

public abstract class SynchronousDataLoader<T extends AbstractItem>
		extends DataLoader<T> {

	@Override
	protected final void startLoading(){
	try{
		loadInto(getAdapter());
		getListener().onDataLoaded();
	}catch (Exception e) {
			getListener().onDataError();
		}
	}
	@Override
	protected final void cancelLoading(){
		
	}
	@Override
	protected final boolean isLoading(){// can't load asynchronously
		return false;
	}
	
	protected abstract void loadInto(ItemAdapter<T> adapter);

}
