/*
 * Process-wide singleton holding the SDK's runtime state: the current GameConfig, SdkSettings, the
 * LoginState session, device facts and debug flags. init runs first: it records the application
 * context and device data, loads the stored session configuration, applies the game config and
 * starts the event tracker. Several methods dereference gameConfig or activityHelper directly, so
 * they need init, restoreInstanceState or initActivityHelper to have run. applyGameConfig adopts a
 * config only the first time or when a field that matters changes, resetting the login session
 * then. saveInstanceState and restoreInstanceState move the same keys through a Bundle so state
 * can be rebuilt after the activity is recreated.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.Defaults;
import com.netease.mcount.MCountConfig;
import com.netease.mcount.runtime.ConfigHolder;

import java.util.Set;

public class SdkContext {

	private static SdkContext instance;

	private String udid;
	private GameConfig gameConfig;
	private boolean debug = false;
	private boolean clientDebug = false;
	private boolean highEndDevice = true;

	private float scale = 1.0f;
	private boolean testServer = false;
	private ActivityHelper activityHelper;
	private SdkSettings settings = new SdkSettings();
	private LoginState session = new LoginState();
	private Context appContext;
	private String deviceId;
	private boolean deviceIdLoaded;
	private String customData = "";

	private SdkContext() {

	}

	public static SdkSettings getSettings() {
		return getInstance().settings;
	}

	public static SdkContext getInstance() {
		// Creation and lookup share the class lock, which init also takes, so only one instance is
		// built.
		synchronized (SdkContext.class) {
			if (instance == null) {
				instance = new SdkContext();
			}
			return instance;
		}
	}

	public static LoginState getSession() {
		return getInstance().session;
	}

	public static LoginState getLoginState() {
		return getSession();
	}

	public static SdkSettings getConfig() {
		return getSettings();
	}

	public static SdkSettings getFeatures() {
		return getSettings();
	}

	public String getAppChannel() {
		if (gameConfig != null) {
			return gameConfig.appChannel;
		} else {
			return "";
		}
	}

	public ActivityHelper getActivityHelper() {
		return activityHelper;
	}

	public void setDebug(boolean debug) {
		OverseaLog.configure(debug);
		if (!getSession().needReAuth()) {
			return;
		}
		this.debug = debug;
	}

	public String getDebugFlag() {
		return toFlag(debug);
	}

	public String getClientDebugFlag() {

		return toFlag(clientDebug);
	}

	private String toFlag(boolean debug) {
		return debug ? "1" : "0";
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isTestServer() {
		return testServer;
	}

	public String getGameId() {
		if (gameConfig != null) {
			return gameConfig.gameId;
		} else {
			return "";
		}
	}

	public String getJfGameId() {
		return gameConfig != null ? gameConfig.jfGameId : "";
	}

	public void startSession(Context ctx) {
		// Requires gameConfig; clears the stored host data for this game, then the cached
		// settings.
		ServiceFactory factory = new ServiceFactory(ctx, gameConfig.gameId);
		HostService hostService = factory.getHostService();
		hostService.clear();

		settings.clear();
	}

	/** a failed start on a working network: the stored login is dropped */
	public void clearLoginState(Activity activity) {
		new ServiceFactory(activity, getGameId()).getLoginService().clearAccount();
		session.saveLoginInfo(null);
	}

	public void setAccountLoginEnabled(boolean enabled) {
		// The request is honoured only if the activity helper doesn't disable account login, so
		// initActivityHelper must have run first.
		settings.accountLoginEnabled = enabled && !activityHelper.isAccountLoginDisabled();
	}

	public boolean isAccountLoginEnabled() {
		return settings.accountLoginEnabled;
	}

	public void setSdkReady(boolean ready) {
		settings.ready = ready;
	}

	public boolean isChannelAllowed(int id) {
		// Guest login is always allowed, whatever the forbidden list says.
		if (id == LoginType.GUEST.getId()) {
			return true;
		}
		// ids 28 and 29 follow the NT passport permission
		if (id == LoginType.NT_PASSPORT.getId()
				|| id == 28
				|| id == 29) {
			return !gameConfig.forbidChannels
					.contains(LoginType.NT_PASSPORT.getId());
		}

		// Any other id is allowed unless gameConfig.forbidChannels contains it.
		return !gameConfig.forbidChannels.contains(id);
	}

	public float getScale() {
		return scale;
	}

	public boolean isHiddenGuest() {
		return gameConfig != null ? gameConfig.hiddenGuest : false;
	}

	public boolean isHiddenRegisterBirthdayCloseBtn() {
		return gameConfig.isHiddenRegisterBirthdayCloseBtn();
	}

	public boolean isGameConfigValid() {
		return (gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils
				.isEmpty(gameConfig.appChannel));
	}

	public boolean isGameIdAndChannelSet() {
		return (gameConfig != null && !TextUtils.isEmpty(gameConfig.gameId) && !TextUtils
				.isEmpty(gameConfig.appChannel));
	}

	/**
	 * Tells applyGameConfig whether to adopt newConfig. The first config is always adopted. Later,
	 * the close-button and guest flags are copied into the current config every time, but the new
	 * object is adopted only when isConfigChanged finds a difference, which also resets the
	 * session and re-enables auto login. For example, a config differing only in hiddenGuest
	 * returns false, yet the current config's hiddenGuest is updated.
	 */
	private boolean updateConfig(GameConfig newConfig) {
		if (newConfig == null) {
			return false;
		}

		if (gameConfig != null) {
			gameConfig.hiddenGuest = newConfig.hiddenGuest;
			gameConfig.hiddenCloseBtn = newConfig.hiddenCloseBtn;
			gameConfig
					.setHiddenRegisterBirthdayCloseBtn(newConfig.isHiddenRegisterBirthdayCloseBtn());
			if (isConfigChanged(newConfig)) {
				session.reset();
				session.canAutoLogin.set(true);
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	private boolean isConfigChanged(GameConfig newConfig) {
		// Host, language, app channel, game id, forbidden channels and debug count as changes; the
		// UI flags do not.
		return !newConfig.host.equals(gameConfig.host)
				|| newConfig.language != gameConfig.language
				|| !newConfig.appChannel.equals(gameConfig.appChannel)
				|| !newConfig.gameId.equals(gameConfig.gameId)
				|| !setsEqual(newConfig.forbidChannels,
				gameConfig.forbidChannels) ||
				newConfig.debug != gameConfig.debug;
	}

	/**
	 * Two null sets are equal, one null set is not; otherwise equal sizes plus every old element
	 * being in the new set means equal, so {1,2} and {2,1} match while {1,2} and {1,3} do not.
	 */
	private static boolean setsEqual(final Set<Integer> newSet,
									 final Set<Integer> oldSet) {
		if (newSet == null && oldSet == null) {
			return true;
		} else if (newSet == null || oldSet == null) {
			return false;
		}

		if (newSet.size() == 0 && oldSet.size() == 0) {
			return true;
		} else if (newSet.size() != oldSet.size()) {
			return false;
		}
		for (Integer el : oldSet) {
			if (!newSet.contains(el)) {
				return false;
			}
		}
		return true;
	}

	public boolean isSdkReady() {
		return settings.ready;
	}

	public String getDeviceId() {
		// The id is fetched at most once: deviceIdLoaded stops another attempt even when the first
		// result was empty. appContext must already be set by init.
		if (TextUtils.isEmpty(deviceId) && !deviceIdLoaded) {
			deviceId = WindowHelper.getDeviceId(appContext);
			deviceIdLoaded = true;
		}
		return deviceId;
	}

	public synchronized void initActivityHelper(Activity ctx) {
		if (activityHelper == null) {
			activityHelper = new ActivityHelper(ctx);
		}
	}

	public synchronized void init(Activity ctx, final String udid, GameConfig config) {
		OverseaLog.debug("SDKContext init");

		synchronized (SdkContext.class) {
			this.udid = udid;
			highEndDevice = isHighEndDevice(ctx);

			appContext = ctx.getApplicationContext();
			settings.setChannel(ChannelProvider.getChannel(appContext, config.gameId));

			ServiceFactory factory = new ServiceFactory(appContext,
					config.gameId);
			SdkConfigService configService = factory.getSdkConfigService();
			SessionResult sessionResult = configService.load();
			settings.setReady(sessionResult.ready);
			settings.setSessionToken(sessionResult.sessionToken);
			// The stored session result sets ready and the token before applyGameConfig, which
			// reloads it when settings hold no session data; the tracker starts last, with the new
			// config.
			applyGameConfig(ctx, config);
			initTracker(ctx, config);
		}
	}

	/**
	 * mpay's events (EventTracker) go to mcount: its main agent (ClientLogAgent.init, with the UniSDK's client log) is
	 * mpay's, app key the game id, lib tag EventTracker's. The server (config and event uploads) is mcount's
	 * Defaults.PRIMARY_FILE_NAME when set, else the string netease_mpay_oversea__mcount_server (empty: mcount stays off).
	 */
	private void initTracker(Activity ctx, GameConfig config) {
		String server = TextUtils.isEmpty(Defaults.PRIMARY_FILE_NAME)
				? ctx.getString(R.string.netease_mpay_oversea__mcount_server) : Defaults.PRIMARY_FILE_NAME;
		if (TextUtils.isEmpty(server)) {
			return;
		}
		String libTag = EventTracker.getInstance().getLibTag();
		// The server goes into the tracker's configuration holder for this game id and lib tag and
		// into the agent before the agent is initialised with the game id and app channel.
		ConfigHolder.getInstance(config.gameId, libTag).primaryFileName = server;
		ClientLogAgent.getInst().setClientLogUrl(server);
		ClientLogAgent.getInst().init(ctx, new MCountConfig.Builder(config.gameId, libTag).appChannel(config.appChannel).build());
	}

	public void saveInstanceState(Bundle out) {
		OverseaLog.debug("onSaveInstanceState:enter");
		if (null == out) {
			return;
		}

		// Needs gameConfig set; these keys must match the ones restoreInstanceState reads.
		out.putString("udid", udid);
		out.putString("game_id", gameConfig.gameId);
		out.putString("jf_game_id", gameConfig.jfGameId);
		out.putString("app_channel", gameConfig.appChannel);
		out.putBoolean("debug", debug);
		out.putBoolean("client_debug", clientDebug);
		out.putString("host", settings.host);
		out.putInt("language", settings.language.index());
		settings.saveState(out);
		session.saveState(out);
	}

	public void setTestServerFromUrl(String url) {
		// Only http or https URLs are considered; a host containing "test", such as one starting
		// "api-test.", marks a test server, while any other URL, an unparsable one or one without
		// a host clears the flag.
		if (TextUtils.isEmpty(url) || !(url.trim().startsWith("https://")
				|| url.trim().startsWith("http://"))) {
			testServer = false;
		} else {
			try {
				Uri uri = Uri.parse(url.trim());
				String domain = uri.getHost();
				if (domain == null) {
					testServer = false;
				} else {
					testServer = domain.contains("test");
				}
			} catch (Throwable err) {
				testServer = false;
			}
		}
	}

	public boolean isHighEndDevice(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return true;
		} else {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memInfo);
			// Bytes are divided by 1000 twice, giving decimal megabytes. Before API 17 available
			// memory over 400 decides; from API 17 total memory over 800 decides instead, so
			// 2,000,000,000 bytes gives 2000 and counts as high end. A missing ActivityManager
			// also counts as high end.
			boolean highEnd = memInfo.availMem / 1000 / 1000 > 400;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				highEnd = memInfo.totalMem / 1000 / 1000 > 800;
			}
			return highEnd;
		}
	}

	public synchronized void applyGameConfig(Context context,
											 final GameConfig config) {
		if (!updateConfig(config)) {
			return;
		} else {
			this.gameConfig = config;
		}

		// With session data already in settings the SDK is marked ready and not cached; otherwise
		// the stored SDK configuration for the game supplies both flags.
		if (settings.hasSessionData()) {
			settings.setReady(true);
			settings.cached = false;
		} else {
			ServiceFactory factory = new ServiceFactory(context,
					gameConfig.gameId);
			SdkConfigService configService = factory.getSdkConfigService();
			SessionResult sessionResult = configService.load();
			settings.setReady(sessionResult.ready);
			settings.cached = sessionResult.cached;
		}

		settings.language = config.language;

		settings.setHost(config.host);
		clientDebug = config.debug;
		// debug follows the config's debug flag here, and logging is reconfigured to match.
		debug = clientDebug;
		OverseaLog.configure(debug);
	}

	public void restoreInstanceState(Bundle in) {
		OverseaLog.debug("onRestoreInstanceState:enter");
		if (null == in) {
			return;
		}

		udid = in.getString("udid", "");
		String gameId = in.getString("game_id", "");
		String jfGameId = in.getString("jf_game_id", "");
		String appChannel = in.getString("app_channel", "");
		// Missing values fall back to empty strings, the default host and English.
		String host = in.getString("host", "https://sdk-host.example");
		int languageIndex = in.getInt("language",
				GameLanguage.EN.index());
		debug = in.getBoolean("debug");
		clientDebug = in.getBoolean("client_debug");
		settings.restoreState(in);
		session.restoreState(in);
		gameConfig = new GameConfig(gameId, appChannel, host,
				GameLanguage.getInstance(languageIndex), clientDebug);
		gameConfig.setJfGameId(jfGameId);
	}

	public boolean isCloseButtonHidden(LoginScene scene) {
		return gameConfig.isHiddenCloseBtn()
				|| getSession().canUseTrustedAccount(scene);
	}

	public String getUdid() {
		return udid;
	}

	public GameLanguage getLanguage() {
		return settings.language;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getCustomData() {
		return customData;
	}

	public void setSdkFlag(boolean sf) {
		settings.sdkFlag = sf;
	}

	public void setServerHost(String host) {
		settings.hasServerHost = !TextUtils.isEmpty(host);
		// The resource cache is cleared only when a previous host existed and differs; the first
		// host set, or a repeat of the same host, keeps it.
		if (settings.serverHost != null && !settings.serverHost.equals(host)) {
			AppResources.clearCache();
		}
		settings.serverHost = host;
	}

	public void setLanguage(GameLanguage language) {
		// Switching to a different language resets the login session; a null language is ignored
		// entirely.
		if (language != null && language != settings.language) {
			session.reset();
		}
		if (language != null) {
			settings.language = language;
			AppResources.setLanguage(language);
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public interface FailureCallback {
		void onFailure(int code, String message);
	}
}
