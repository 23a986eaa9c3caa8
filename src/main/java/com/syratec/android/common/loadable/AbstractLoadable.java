/*
 * Base type for items that can render themselves into a given Activity.
 */
package com.syratec.android.common.loadable;

import android.app.Activity;

public abstract class AbstractLoadable
{
    public abstract void display( Activity activity );
}
