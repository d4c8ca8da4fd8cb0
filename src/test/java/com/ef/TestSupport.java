package com.ef;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.ef.library.JSONParser;

/** Starts the stand-in server once, makes accounts in its users file and waits for background tasks. */
final class TestSupport {
	static final String API = "https://www.shoutbox-api.example/c/api/";
	private static final Path USERS = Path.of("stubs/server/users.txt");
	private static byte[] originalUsers;

	static synchronized void startServer() throws Exception {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return;
		} catch (java.io.IOException notRunning) {
			Class.forName("ShoutBoxServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		}
	}

	/** Adds an account "user secret nick" to users.txt for this run; the file is restored when the JVM ends. */
	static synchronized String account(String nick) throws Exception {
		if (originalUsers == null) {
			originalUsers = Files.readAllBytes(USERS);
			final byte[] keep = originalUsers;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try { Files.write(USERS, keep); } catch (Exception ignored) { }
			}));
		}
		String user = "t" + UUID.randomUUID().toString().substring(0, 8);
		Files.write(USERS, ("\n" + user + " secret " + nick + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		return user;
	}

	/** Stores the login as the Login screen does, and skips the splash. */
	static void login(String user, String password, String nick) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("username", user)
				.putString("password", password).putString("nickname", nick).putBoolean("skipSplash", true).commit();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** POSTs to the stand-in through the app's JSONParser: name/value pairs after the path. */
	static JSONObject post(String path, String... nameValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2) params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		return new JSONParser().makeHttpRequest(API + path, "POST", params);
	}

	/** Runs the main looper until the condition holds, at most 20 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(30);
		}
	}
}
