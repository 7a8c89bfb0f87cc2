/*
 * Static helpers for the SDK's Android side: network and permission checks, reading system
 * properties through reflection and app meta-data, locale and right-to-left handling, localized
 * string lookup, email masking and checking, time strings and age from a birth date. Locale work
 * reads the SDK language from SdkContext. getCurrentLocale, and through it applyLocale, also
 * change the process-wide default Locale, so the two synchronized string lookups save the default
 * Locale on entry and restore it when they finish. Many helpers catch failures and return a
 * fallback (false, null, "" or the given default) instead of throwing.
 */
package com.netease.mpay.oversea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	public static class NetworkChecker {

		public static boolean isNetworkAvailable(Context context) {
			if (context != null) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager == null) {
					return false;
				}
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// Both checks must pass: a network that exists but is not yet connected counts as
				// unavailable, and a null active network also gives false.
				boolean connected = networkInfo != null
						&& networkInfo.isAvailable() && networkInfo.isConnected();
				return connected;
			}
			return false;
		}
	}

	public static String getSystemProperty(String name, String defaultValue) {
		String value = defaultValue;

		try {
			// The properties class and its method are looked up by reflection; if either is
			// unavailable, or the call fails, the catch blocks only log and the caller's default
			// is returned.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, name, defaultValue));
		} catch (SecurityException se) {
			OverseaLog.logException(se);
		} catch (NoSuchMethodException nsme) {
			OverseaLog.logException(nsme);
		} catch (ClassNotFoundException cnfe) {
			OverseaLog.logException(cnfe);
		} catch (IllegalAccessException iae) {
			OverseaLog.logException(iae);
		} catch (IllegalArgumentException iare) {
			OverseaLog.logException(iare);
		} catch (InvocationTargetException ite) {
			OverseaLog.logException(ite);
		} catch (Throwable th) {
			OverseaLog.logException(th);
		}

		return value;
	}

	public static int getSystemPropertyInt(String name, int defaultValue) {
		int value = defaultValue;

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("getInt", String.class, int.class);
			value = (Integer) (get.invoke(c, name, defaultValue));
		} catch (SecurityException se) {
			OverseaLog.logException(se);
		} catch (NoSuchMethodException nsme) {
			OverseaLog.logException(nsme);
		} catch (ClassNotFoundException cnfe) {
			OverseaLog.logException(cnfe);
		} catch (IllegalAccessException iae) {
			OverseaLog.logException(iae);
		} catch (IllegalArgumentException iare) {
			OverseaLog.logException(iare);
		} catch (InvocationTargetException ite) {
			OverseaLog.logException(ite);
		} catch (Throwable th) {
			OverseaLog.logException(th);
		}

		return value;
	}

	public static String getMetaDataString(Context ctx, String key) {
		ApplicationInfo info = null;
		try {
			info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception err) {
			return null;
		}
		if (info.metaData == null) {
			return null;
		}
		Object value = info.metaData.get(key);
		// Meta-data values need not be strings: String.valueOf turns an integer entry 5 into "5".
		// A missing key or missing meta-data bundle gives null.
		return value == null ? null : String.valueOf(value);
	}

	public static void setDefaultLocale(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			Configuration appConfig = activity.getApplicationContext().getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = appConfig.getLocales();
				// On API 24 and later the first entry of the configured locale list becomes the
				// JVM default; any failure is ignored and the default is left as it was.
				Locale.setDefault(localeList.get(0));
			} else {
				Locale.setDefault(appConfig.locale);
			}
		} catch (Throwable err) {

		}
	}

	public static String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	public static String getTimeZoneOffsetSeconds() {
		// getRawOffset excludes daylight saving, and dividing milliseconds by 1000 gives seconds;
		// for example a zone at UTC+8 yields 28800000 / 1000 = "28800".
		return "" + (TimeZone.getDefault().getRawOffset() / 1000);
	}

	public static String getCurrentTimestamp() {
		// Gives 14 digits, year to second, in the default time zone; epoch milliseconds are the
		// fallback if formatting throws.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date();
		try {
			return formatter.format(curDate.getTime());
		} catch (Exception err) {
			return "" + System.currentTimeMillis();
		}
	}


	public static boolean hasStoragePermission(Context ctx) {
		try {
			return CommonUtils.hasPermission(ctx,
					"android.permission.WRITE_EXTERNAL_STORAGE") && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Throwable err) {
			return false;
		}
	}

	public static boolean hasPhoneStatePermission(Context ctx) {
		return CommonUtils.hasPermission(ctx, "android.permission.READ_PHONE_STATE");
	}

	/**
	 * Asks the platform for the layout direction of the application's first configured locale;
	 * before API 17 only the language code "ar" counts as right-to-left. A null activity or any
	 * error gives false.
	 */
	@SuppressLint("NewApi")
	public static boolean isRtlLayout(Activity activity) {
		if (activity == null) {
			return false;
		}

		Locale locale = null;
		try {
			Configuration appConfig = activity.getApplicationContext().getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = appConfig.getLocales();
				locale = localeList.get(0);
			} else {
				locale = appConfig.locale;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
			} else {
				return locale.getLanguage().equalsIgnoreCase("ar");
			}
		} catch (Throwable err) {
		}
		return false;
	}


	/**
	 * Sets the SDK language's locale on the activity's configuration and pushes that configuration
	 * into the base context's resources, so later resource lookups through this activity use the
	 * SDK language. Does nothing for a null or finishing activity.
	 */
	@SuppressLint("NewApi")
	public static void applyLocale(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

        boolean needRtlSupport = isRtlLayout(activity);

		Configuration config = activity.getResources().getConfiguration();
		Locale locale = getCurrentLocale();

		int version = Build.VERSION.SDK_INT;
		// setLocale is used on API 18 and later; older builds assign the locale field directly.
		if (version > 17) {
			config.setLocale(locale);
		} else {
			config.locale = locale;
		}

        if (!needRtlSupport && SdkContext.getSettings().isLayoutRtlAllowed()
                && version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.screenLayout = (config.screenLayout & ~Configuration.SCREENLAYOUT_LAYOUTDIR_MASK)
                    | Configuration.SCREENLAYOUT_LAYOUTDIR_RTL;
        }
		activity.getBaseContext().getResources()
				.updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        if (!needRtlSupport && SdkContext.getSettings().isLayoutRtlAllowed()) {
            Configuration conf = activity.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLayoutDirection(new Locale("ar"));
            }
        }
	}

	/**
	 * A local part of up to 5 characters keeps 1 ("abcd" becomes "a***"), 6 to 8 keep the first 3,
	 * and longer ones keep the first 3 and last 3 ("abcdefghij" becomes "abc***hij"). Input that
	 * doesn't split into exactly two parts at "@", such as "a@b@c", is returned unchanged.
	 */
	public static String maskEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return email;
		}
		String[] temp = email.split("@");

		if (temp.length == 2) {
			int emailLength = temp[0].length();
			if (emailLength <= 5) {
				temp[0] = temp[0].substring(0, 1) + "***";
			} else if (emailLength <= 8) {
				temp[0] = temp[0].substring(0, 3) + "***";
			} else {
				temp[0] = temp[0].substring(0, 3) + "***"
						+ temp[0].substring(emailLength - 3);
			}
			email = temp[0] + "@" + temp[1];
		}
		return email;
	}

	public static Locale getCurrentLocale() {
		// A null SDK language falls back to GameLanguage.EN inside toLocale.
		Locale locale = toLocale(SdkContext.getInstance().getLanguage());
		Locale.setDefault(locale);
		return locale;
	}

	private static Locale toLocale(GameLanguage language) {
		if (language == null) {
			language = GameLanguage.EN;
		}
		return new Locale(language.getLanguage(), language.getRegion());
	}

	/**
	 * The configuration is copied first so the context's own configuration is untouched; then a
	 * configuration context (API 17 and later) or a new Resources over the same assets carries the
	 * locale. A null language returns the context's unchanged resources.
	 */
	private static Resources getLocalizedResources(Context context, GameLanguage language) {
		if (language == null) {
			return context.getResources();
		}

		Locale locale = toLocale(language);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			configuration.setLocale(locale);
			return context.createConfigurationContext(configuration).getResources();
		} else {
			configuration.locale = locale;
			return new Resources(context.getAssets(), resources.getDisplayMetrics(), configuration);
		}
	}

	public static synchronized String getLocalizedString(Context ctx, int resId) {
		if (ctx == null) {
			return "";
		}

		Locale origin = Locale.getDefault();
		try {
			// AppResources is tried first; only an empty or null result falls back to the packaged
			// resource in the SDK language. Any exception returns "".
			String result = AppResources.getString(ctx, resId);
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
			return getLocalizedResources(ctx, SdkContext.getInstance().getLanguage()).getString(resId);
		} catch (Exception err) {
		} finally {
			if (origin != null) {
				Locale.setDefault(origin);
			}
		}
		return "";
	}

	public static synchronized String getLocalizedStringWithDefault(Context ctx, int resId, String format) {
		if (ctx == null) {
			return "";
		}

		Locale origin = Locale.getDefault();
		try {
			// Unlike getLocalizedString this skips AppResources; format is the single format
			// argument, so a resource "Total %s" with format "42" gives "Total 42".
			return getLocalizedResources(ctx, SdkContext.getInstance().getLanguage()).getString(resId, format);
		} catch (Exception err) {

		} finally {
			if (origin != null) {
				Locale.setDefault(origin);
			}
		}
		return "";
	}

	public static boolean hasPermission(Context context, String permission) {
		boolean hasPermission = false;
		try {
			int result = 0;
			// Apps targeting API 23 or later use the runtime-permission check; older targets go
			// through PermissionChecker. getTargetSdkVersion returns 0 when the package can't be
			// read, which selects the PermissionChecker path.
			if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
				result = ContextCompat.checkSelfPermission(context, permission);
			} else {
				result = PermissionChecker.checkSelfPermission(context, permission);
			}
			hasPermission = result == PackageManager.PERMISSION_GRANTED;
		} catch (Exception err) {
		}
		return hasPermission;
	}

	private static int getTargetSdkVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException pkgNotFoundException) {
			OverseaLog.logException(pkgNotFoundException);
		} catch (Exception err) {
			OverseaLog.logException(err);
		}
		return 0;
	}

	public static boolean isValidEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}

		String regex = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Age is the year difference, reduced by one when this year's birthday hasn't come yet: a
	 * birthday on month 6 day 15, checked on month 6 day 10 of the year 24 after the birth year,
	 * gives 24 - 1 = 23. Months here are 1-based, hence the +1 on Calendar.MONTH.
	 */
	public static int calculateAge(int birthdayYear, int birthdayMonth, int birthdayDay) {
		Date serverTime = Calendar.getInstance().getTime();
		Calendar today = Calendar.getInstance();
		today.setTime(serverTime);
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DATE);
		int age = year - birthdayYear;
		if (month < birthdayMonth) {
			age -= 1;
		} else if (birthdayMonth == month && day < birthdayDay) {
			age -= 1;
		}
		return age;
	}
}
