/* Stand-in for the platform's SDK, which no registry serves: only what PlatformUC calls. */
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException(String message) {
		super(message);
	}
}
