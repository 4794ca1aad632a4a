/*
 * Stand-in for the platforms' sign-in SDKs (淘宝, QQ, 微信, 微博) that DengLu and ZhuCe ask for a
 * platform's user. No platform is reached: every sign-in answers "cancelled" unless a test has set
 * that platform's user with setUser, which then answers the next sign-in on that platform.
 */
package standin.signin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformSignIn {

	public static final String TAOBAO = "taobao";
	public static final String QQ = "qq";
	public static final String WEIXIN = "weixin";
	public static final String WEIBO = "weibo";

	public interface SignInListener {
		void onComplete(String uid, String nickname, String icoUrl);

		void onCancel();
	}

	private static Map<String, String[]> users = new HashMap<String, String[]>();

	public static void setUser(String platform, String uid, String nickname, String icoUrl) {
		users.put(platform, new String[] { uid, nickname, icoUrl });
	}

	public static void login(Context context, String platform, SignInListener listener) {
		String[] user = users.remove(platform);
		if (user == null) {
			listener.onCancel();
		} else {
			listener.onComplete(user[0], user[1], user[2]);
		}
	}
}
