// Stand-in for the crash SDK's FirSdk: holds the app key the crash reports carry.
package im.fir.sdk;

public final class FirSdk {

  public static final String GENERAL_KEY = "stand-in-key";
}
