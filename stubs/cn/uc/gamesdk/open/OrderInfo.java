/* Stand-in for the platform's SDK, which no registry serves: only what PlatformUC calls. */
package cn.uc.gamesdk.open;

/** The order a pay event is about. */
public class OrderInfo {
}
