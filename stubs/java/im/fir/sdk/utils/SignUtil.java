// Stand-in for the crash SDK's SignUtil: signs a request as the hex SHA-1 of ts followed by the key.
package im.fir.sdk.utils;

public final class SignUtil {

  public static String sign(String ts, String key) {
    return HashUtil.hash(ts + key);
  }
}
