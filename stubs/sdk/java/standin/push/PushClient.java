// Stand-in for the push provider's client SDK: binds this device to a push channel on the push server and hands each message pushed to that channel to a listener on the main thread.
package standin.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PushClient {

	public interface Listener {
		/** The device is bound: the ids to register with the app's own server. */
		void onBound(String channelId, String userId);

		void onMessage(String message);
	}

	private static final int POLL_INTERVAL = 3000;

	private final String server;
	private final String device;
	private final Listener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean running;

	/** server: the push server's root, e.g. "http://localhost:18080/". */
	public PushClient(Context context, String server, Listener listener) {
		this.server = server;
		this.device = String.valueOf(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		this.listener = listener;
	}

	/** Binds, then polls the channel until stop(); retries the bind while the server is away. */
	public void start() {
		running = true;
		new Thread() {
			@Override
			public void run() {
				String channelId = null;
				while (running) {
					try {
						if (channelId == null) {
							JSONObject bind = new JSONObject(get("push/bind?device="
									+ URLEncoder.encode(device, "UTF-8")));
							channelId = bind.getString("channelId");
							post(true, channelId, bind.getString("userId"));
						}
						JSONArray messages = new JSONArray(get("push/poll?channelId="
								+ URLEncoder.encode(channelId, "UTF-8")));
						for (int i = 0; i < messages.length(); i++) {
							post(false, messages.getString(i), null);
						}
					} catch (Exception e) {
						// server not reachable or bad reply: try again on the next round
					}
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	public void stop() {
		running = false;
	}

	private void post(final boolean bound, final String first, final String second) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!running) {
					return;
				}
				if (bound) {
					listener.onBound(first, second);
				} else {
					listener.onMessage(first);
				}
			}
		});
	}

	private String get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
