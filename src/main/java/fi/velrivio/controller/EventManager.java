package fi.velrivio.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * EventManager handles messages between activities. Listeners implement the EventListener interface.
 */
public class EventManager {
	
	/**
	 * Message ids passed to sendMessage, which listeners compare against.
	 */
	public static int databaseCourseAdded = 1;
	public static int databasePlayerAdded = 2;
	public static int gameScoreChanged = 3;
	public static int gameSettingsChanged = 4;
		
	/**
	 * Guarded by lock. A listener added twice is notified twice, and each remove drops one entry.
	 */
	private static List<EventListener> eventListeners = new ArrayList<EventListener>();
	private static Object lock = new Object();
	
	/**
	 * Add eventListener.
	 */
	public static void addEventListener(EventListener eventListener) {
		synchronized (lock) {
			eventListeners.add(eventListener);
		}
	}
	
	/**
	 * Remove eventListener.
	 */
	public static void removeEventListener(EventListener eventListener) {
		synchronized (lock) {
			eventListeners.remove(eventListener);
		}
	}
	
	/**
	 * Send message to all listeners.
	 */
	public static void sendMessage(int messageId) {
		// Listeners run on the caller's thread while the lock is held. A listener must not add or
		// remove listeners inside handleMessage, because the list would change under the iterator
		// and the iteration would throw. An exception in one listener is logged and the remaining
		// listeners still run.
		synchronized (lock) {
			Iterator iter = eventListeners.iterator();				
			while (iter.hasNext()){
				final EventListener listener = (EventListener)iter.next();
				try {
					listener.handleMessage(messageId);
				}
				catch(Exception e) {
					Log.e("EventManager", "Error sending message. " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Classes that implement this interface will get message notifications.
	 */
	public interface EventListener {
		public void handleMessage(int messageId);
	}
}
