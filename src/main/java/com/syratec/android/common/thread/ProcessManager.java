/*
 * Groups cancellable work under one name. Tasks registered with addTask and threads in the
 * ThreadGroup are stopped together by cancelAll. It interrupts the group, cancels each task with
 * interruption and forgets them. Static helpers let work detect interruption through the thread
 * flag or an exception whose message equals INTERRUPTED.
 */
package com.syratec.android.common.thread;

import android.os.AsyncTask;

import java.util.ArrayList;

public class ProcessManager
    {
    public static final String INTERRUPTED =
	"ProcManInter";

    private ArrayList<AsyncTask<?, ?, ?>> asyncTasks =
	new ArrayList<AsyncTask<?, ?, ?>>();

    private ThreadGroup threads;

    public ProcessManager(String name)
	{
	threads = new ThreadGroup(name);
	}

    public void addTask(AsyncTask<?, ?, ?> task)
	{
	asyncTasks.add(task);
	}

    public void cancelAll()
	{
	threads.interrupt();
	for (AsyncTask<?, ?, ?> task : asyncTasks)
	    {
	    task.cancel(true);
	    }
	// Clearing means a later cancelAll touches only tasks added after this call.
	asyncTasks.clear();
	}

    public static final boolean interrupted()
	{
	boolean result = Thread.interrupted();
	if (result)
	    {
	    // restore the flag cleared by Thread.interrupted()
	    Thread.currentThread().interrupt();
	    }
	return result;
	}

    public static final boolean isInterrupted(Exception e)
	{
	boolean result = false;

	if (e != null)
	    {
	    String msg = e.getMessage();
	    if (msg != null)
		{
		result = msg.equals(INTERRUPTED);
		}
	    }
	return result;
	}
    }
