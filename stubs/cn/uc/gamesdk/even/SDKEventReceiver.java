/* Stand-in for the platform's SDK, which no registry serves: only what PlatformUC calls. */
package cn.uc.gamesdk.even;

/** Base of the object whose @Subscribe methods hear the SDK's events. */
public abstract class SDKEventReceiver {
}
