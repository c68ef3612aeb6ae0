/*
 * Keeps one process-wide list of LifecycleListener objects and fans lifecycle events out to them.
 * register and unregister edit the list, and each dispatch method calls the matching callback on
 * every listener in registration order, all while holding a lock on the list.
 */
package com.lanvevex.paysdk.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LifecycleDispatcher
{
  /**
   * Shared by all callers. Every access to it, including iteration, synchronizes on this list
   * object.
   */
  private static List listeners = new ArrayList();

  public static void flush()
  {
	  synchronized ( listeners ) {
		  Iterator iterator = listeners.iterator();
		  while(iterator.hasNext())
		  {
			  iterator.next();
		  }
	  }
  }

  /**
   * The lock is reentrant, so a listener that registers or unregisters inside its callback changes
   * the list mid-iteration on the same thread. The ArrayList iterator then throws
   * ConcurrentModificationException.
   */
  public static void dispatchResume(Context paramContext) {
	  synchronized ( listeners ) {
		  Iterator iterator = listeners.iterator();

		  while (iterator.hasNext()) {
			  ((LifecycleListener)iterator.next()).onResume2(paramContext);
		  }
	  }
  }

  public static void register(LifecycleListener paramLifecycleListener)
  {
	  synchronized ( listeners ) {
		  listeners.add(paramLifecycleListener);
	  }
  }

  public static void dispatchPause(Context paramContext)
  {
	  synchronized ( listeners ) {
		  Iterator iterator = listeners.iterator();

		  while (iterator.hasNext()) {
			  ((LifecycleListener)iterator.next()).onPause2(paramContext);
		  }
	  }
  }

  public static void unregister(LifecycleListener paramLifecycleListener)
  {
	  synchronized ( listeners ) {
		  listeners.remove(paramLifecycleListener);
	  }
  }

  public static void dispatchDestroy(Context paramContext)
  {
	  synchronized (listeners) {
		  Iterator iterator = listeners.iterator();
		  while(iterator.hasNext())
		  {
			  ((LifecycleListener)iterator.next()).onDestroy(paramContext);
		  }
	  }
  }

  public static void dispatchStop(Context paramContext)
  {
	  synchronized (listeners) {
		  Iterator iterator = listeners.iterator();
		  while(iterator.hasNext())
		  {
			  ((LifecycleListener)iterator.next()).onStop(paramContext);
		  }
	  }
  }
}
