package com.syratec.android.common.loadable;

/**
 * Receives the result of a loader.
 */
public interface ILoaderListener<T extends AbstractLoadable>
{
    void loaded( T item );

    /**
     * Called in place of loaded when a download fails, unless the loader was cancelled.
     */
    void loadFailed( Exception ex );
}
