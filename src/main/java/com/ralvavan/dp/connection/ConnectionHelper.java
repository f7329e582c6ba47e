package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.uclahealthcareers.uclahealth.R;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Client of the content server. Each request is a GET of the server address plus a query, answered with a JSON object:
 * <ul>
 * <li>connect?application=&amp;market=&amp;device= gives {"session"}</li>
 * <li>issue/add?session=&amp;issue= gives {}; an issue already owned is no error</li>
 * <li>issue/source?session=&amp;issue=[&amp;variant=] gives {"source": package URL, "hash": key}</li>
 * </ul>
 * Any other status than 200 comes with {"error": message}. Requests run on a worker thread; listeners are called on the
 * main thread with a ConnectionError that is never null.
 */
public class ConnectionHelper {

	private static final String PREFS = "ConnectionHelper";
	private static final String KEY_DEVICE = "device";
	/** Preference that, when set, replaces the address of afdptzr_public_server_url */
	public static final String KEY_SERVER_URL = "serverUrl";
	private static final int TIMEOUT_MS = 15000;

	private static ConnectionHelper sInstance;

	private Context _context;
	private Handler _mainHandler = new Handler(Looper.getMainLooper());
	private String _serverUrl, _deviceId, _session;
	private int _lastRequestId;

	public static synchronized ConnectionHelper getInstance(Context context) {
		// One helper per application, i.e. per process
		if (sInstance == null || sInstance._context != context.getApplicationContext())
			sInstance = new ConnectionHelper(context.getApplicationContext());
		return sInstance;
	}

	private ConnectionHelper(Context context) {
		_context = context;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		_serverUrl = prefs.getString(KEY_SERVER_URL, context.getString(R.string.afdptzr_public_server_url));
		// The device account is made once and restored at each start
		_deviceId = prefs.getString(KEY_DEVICE, null);
		if (_deviceId == null) {
			_deviceId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE, _deviceId).commit();
		}
	}

	/** Initialization is local and ends in the constructor */
	public boolean isInitialized() {
		return true;
	}

	public void setOnConnectionHelperInitializedListener(OnConnectionHelperInitializedListener listener) {
		listener.onConnectionHelperInitialized(isInitialized());
	}

	public void connect(final OnConnectionEstablishedListener listener) {
		if (_session != null) {
			final ConnectionError exists = new ConnectionError(ConnectionErrorType.SessionExistError, "");
			_mainHandler.post(() -> listener.onConnectionEstablished(exists));
			return;
		}
		request("connect?application=" + encode(ConnectionGlobals.APPLICATION) + "&market=" + encode(ConnectionGlobals.MARKET_TYPE_ID)
				+ "&device=" + encode(_deviceId), (json, error) -> {
					if (json != null)
						_session = json.get("session").getAsString();
					listener.onConnectionEstablished(error);
				});
	}

	public void addFreeIssueToCurrentAccount(final String issueId, final OnIssueAddedListener listener) {
		final String requestId = String.valueOf(++_lastRequestId);
		request("issue/add?session=" + encode(_session) + "&issue=" + encode(issueId),
				(json, error) -> listener.onIssueAdded(issueId, error, requestId));
	}

	/** variant selects another package than the Android one; null for the Android one */
	public void getSourceForIssue(final String issueId, String variant, final SourceIssueListener listener) {
		request("issue/source?session=" + encode(_session) + "&issue=" + encode(issueId) + (variant != null ? "&variant=" + encode(variant) : ""),
				(json, error) -> listener.onIssueSourceFinished(issueId, json != null ? json.get("source").getAsString() : null,
						json != null ? json.get("hash").getAsString() : null, error));
	}

	private interface Reply {
		void done(JsonObject json, ConnectionError error);
	}

	/** Gets the server address plus query on a worker thread, then gives reply the JSON answer (null on error) on the main thread */
	private void request(final String query, final Reply reply) {
		new Thread(() -> {
			JsonObject json = null;
			ConnectionError error;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(_serverUrl + query).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
				try (InputStreamReader in = new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream(),
						StandardCharsets.UTF_8)) {
					JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
					if (ok) {
						json = answer;
						error = new ConnectionError(ConnectionErrorType.NoError, "");
					} else {
						error = new ConnectionError(ConnectionErrorType.ServerError, answer.get("error").getAsString());
					}
				}
			} catch (Exception e) {
				error = new ConnectionError(ConnectionErrorType.NetworkError, _context.getString(R.string.afdptzr_error_server));
			}
			final JsonObject result = json;
			final ConnectionError outcome = error;
			_mainHandler.post(() -> reply.done(result, outcome));
		}).start();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
