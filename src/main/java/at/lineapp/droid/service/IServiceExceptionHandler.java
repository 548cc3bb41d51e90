/*
 * Callback contract for reporting an exception together with the object that raised it.
 */
package at.lineapp.droid.service;

public interface IServiceExceptionHandler {

	public void uncaughtException(Object sender, Exception ex);
	
}
