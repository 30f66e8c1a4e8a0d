/* Stand-in for the platform's SDK, which no registry serves: only what PlatformUC calls. */
package cn.uc.gamesdk.open;

/** Only the game id is checked here; the other settings are taken and have no effect. */
public class GameParamInfo {
	private int gameId;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setCpId(int cpId) {
	}

	public void setEnablePayHistory(boolean enablePayHistory) {
	}

	public void setEnableUserChange(boolean enableUserChange) {
	}

	public void setOrientation(UCOrientation orientation) {
	}
}
