/* Stand-in for the platform's SDK, which no registry serves: only what PlatformUC calls. */
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException(String message) {
		super(message);
	}
}
