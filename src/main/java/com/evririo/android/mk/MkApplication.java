/*
 * Prepares the process at start: it compares the stored and current version codes to classify the
 * run as first, after update or normal, counts launches, sets up crash reporting and initialises
 * Realm with a schema version and migration. A static reference to the instance backs
 * getApplication. Static helpers supply the language fallback, the version name and code, the
 * launch count, and image directories on external storage with an internal fallback. If
 * defineAppRunType has not run in this process, getAppRunType falls back to the type that was
 * stored last.
 */
package com.evririo.android.mk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import bolts.Task;
import bolts.UnobservedTaskException;

import butterknife.ButterKnife;

import com.evririo.android.mk.data.MyMigration;
import com.evririo.android.mk.data.UpdateSettingsPreferencesManager;
import com.evririo.android.mk.utils.Logger;
import com.evririo.android.mk.utils.content.CorePropertiesManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MkApplication extends Application {

  /**
   * Passed to Realm with MyMigration; a stored database with an older schema version goes through
   * the migration when it is opened.
   */
  private static final long REALM_SCHEMA_VERSION = 8;
  private static MkApplication application;

  /**
   * The instance is stored as soon as it is constructed, so getApplication works even before
   * onCreate.
   */
  public MkApplication() {
    application = this;
  }

  public static MkApplication getApplication() {
    return application;
  }

  /**
   * Keeps the device language when its code appears in the comma-separated supportedLanguages
   * resource; otherwise it switches the default locale and this context's resources to
   * defaultLanguage. Entries are matched exactly without trimming, so with "pl,en" a device set to
   * "de" gets the default while "en" is left alone.
   */
  public static void setLocale(Context context) {
    String lang = Locale.getDefault().getLanguage();
    String supportedLanguages = context.getString(R.string.supportedLanguages);
    String defaultLanguage = context.getString(R.string.defaultLanguage);

    Logger.d("supported languages = " + supportedLanguages + " telephoneLanguage = " + lang + " " +
        "defaultLanguage = " + defaultLanguage);

    List<String> supportedLangsList = Arrays.asList(supportedLanguages.split(","));

    if (!supportedLangsList.contains(lang)) {
      Logger.d("setting lang: " + defaultLanguage);
      Locale locale = new Locale(defaultLanguage);
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      context.getResources()
          .updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
  }

  /**
   * Reads the stored count (0 when absent), adds one and writes it back, so the first launch
   * returns 1.
   */
  public static long incrementAppLaunchCount(Context context) {
    String fieldName = "APP_LAUNCH_COUNT";
    long launchCount = CorePropertiesManager.getLongValue(context, fieldName, 0);
    launchCount++;
    CorePropertiesManager.setLongValue(context, fieldName, launchCount);
    return launchCount;
  }

  public static long getAppLaunchCount(Context context) {
    String fieldName = "APP_LAUNCH_COUNT";
    return CorePropertiesManager.getLongValue(context, fieldName, 0);
  }

  public static String getVersionName(Context context) {
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e(e.getMessage());
    }
    return "";
  }

  public static int getVersionCode(Context context) {
    int versionCode = 0;
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e(e.getMessage());
    }

    return versionCode;
  }

  /**
   * External storage is used only when it is mounted and its images directory can be made.
   * Otherwise an images path under the app's internal data folder is returned, and it is not
   * created here.
   */
  public static File getImagesDirectory(Context context) {
    File imagesDir = null;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      imagesDir = getExternalCacheDir(context);
    }

    if (imagesDir == null) {
      String cacheDirPath = "/data/data/" + context.getPackageName() + "/images/";
      Log.w("MkApplication",
          "Can't define system cache directory! '%s' will be used." + cacheDirPath);
      imagesDir = new File(cacheDirPath);
    }
    return imagesDir;
  }

  /**
   * Builds Android/data/<package>/images on external storage. A new directory also gets an empty
   * .nomedia file so media scanners skip the images, while an existing directory is returned as
   * is. Returns null only when creation fails.
   */
  private static File getExternalCacheDir(Context context) {
    File externalApplicationDir =
        new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
    File appExternalCacheDir =
        new File(new File(externalApplicationDir, context.getPackageName()), "images");
    if (!appExternalCacheDir.exists()) {
      if (!appExternalCacheDir.mkdirs()) {
        Log.w("MkApplication", "Unable to create external cache directory");
        return null;
      }
      try {
        if (new File(appExternalCacheDir, ".nomedia").createNewFile()) {
          Timber.d("File created");
        }
      } catch (IOException e) {
        Log.i("MkApplication", "Can't create \".nomedia\" file in application external cache directory");
      }
    }
    return appExternalCacheDir;
  }

  /**
   * The user_photo subdirectory is returned even if creating it failed.
   */
  public static File getUserPhotoDirectory(Context context) {
    File userPhotoDirectory = new File(getImagesDirectory(context), "user_photo");
    if (!userPhotoDirectory.exists()) {
      if (userPhotoDirectory.mkdirs()) {
        Timber.d("UserPhotoDirectory created");
      } else {
        Timber.d("UserPhotoDirectory creation failed");
      }
    }
    return userPhotoDirectory;
  }

  @Override public void onCreate() {
    if (application == null) {
      application = this;
    }

    Timber.plant(new CrashReportingTree());

    // The run type is settled before the checks below read it. Since it holds a single value,
    // exactly one of the three hooks runs.
    int previousVersionCode = this.defineAppRunType();
    int appVersionCode = getVersionCode(this.getApplicationContext());
    if (this.getAppRunType().equals(AppRunType.FIRST)) {
      this.onFirstRun(appVersionCode);
    }
    if (this.getAppRunType().equals(AppRunType.AFTER_UPDATE)) {
      this.onUpdateRun(previousVersionCode, appVersionCode);
    }
    if (this.getAppRunType().equals(AppRunType.NORMAL)) {
      this.onNormalRun(appVersionCode);
    }

    super.onCreate();
    // Counted once per process start, since onCreate runs once per process.
    incrementAppLaunchCount(this);

    Fabric.with(this, new Crashlytics(), new Answers());

    final UpdateSettingsPreferencesManager updateSettingsPreferencesManager =
        new UpdateSettingsPreferencesManager(this);
    // Mobile data updates are switched on at every start, whatever was stored before.
    updateSettingsPreferencesManager.setIsMobileDataEnabled(true);
    // Exceptions from Bolts tasks that nobody observed are logged and sent to Crashlytics. A
    // failure inside Crashlytics is caught and printed so it cannot escape the handler.
    Task.setUnobservedExceptionHandler(new Task.UnobservedExceptionHandler() {
      @Override public void unobservedException(Task<?> t, UnobservedTaskException e) {
        Log.e("Parse", "error", e);
        try {
          Crashlytics.logException(e);
        } catch (Throwable crashlytics) {
          crashlytics.printStackTrace();
        }
      }
    });
    ButterKnife.setDebug(true);

    Realm.init(this);
    Realm.setDefaultConfiguration(
        new RealmConfiguration.Builder().schemaVersion(REALM_SCHEMA_VERSION)
            .migration(new MyMigration())
            .build());
  }

  // Reports exceptions logged above debug level to Crashlytics.
  private static class CrashReportingTree extends Timber.Tree {
    /**
     * Only entries above debug level that carry a throwable are reported, and only the throwable
     * is sent; the tag and message are dropped.
     */
    @Override protected void log(int priority, String tag, String message, Throwable t) {
      if (priority == Log.VERBOSE || priority == Log.DEBUG || t == null) {
        return;
      }
      Crashlytics.logException(t);
    }
  }

  /**
   * Set by defineAppRunType or lazily restored by getAppRunType; null until one of them runs.
   */
  private AppRunType appRunType;

  // Determines the run type from the stored version code; returns the previous version code (-1 on first run).
  public final int defineAppRunType() {
    // -1 marks a missing stored version and so a first run; for example, a stored 12 against a
    // current 13 gives AFTER_UPDATE and returns 12. First runs and updates both enable Wi-Fi
    // updates. The current version and run type are stored at the end, so the next launch compares
    // against this one.
    appRunType = AppRunType.NORMAL;
    int currentVersionCode = MkApplication.getVersionCode(this.getApplicationContext());
    int previousVersionCode = CorePropertiesManager.getIntValue(this.getApplicationContext(),
        "appVersion", -1);

    if (previousVersionCode == -1) {
      appRunType = AppRunType.FIRST;
      UpdateSettingsPreferencesManager updateSettingsPreferencesManager =
          new UpdateSettingsPreferencesManager(this);
      updateSettingsPreferencesManager.setIsWifiUpdateEnabled(true);
    } else if (previousVersionCode == currentVersionCode) {
      appRunType = AppRunType.NORMAL;
    } else {
      appRunType = AppRunType.AFTER_UPDATE;
      UpdateSettingsPreferencesManager updateSettingsPreferencesManager =
          new UpdateSettingsPreferencesManager(this);
      updateSettingsPreferencesManager.setIsWifiUpdateEnabled(true);
    }
    Logger.i("RUN TYPE = " + appRunType.toString());
    CorePropertiesManager.setIntValue(this.getApplicationContext(), "appVersion",
        currentVersionCode);
    CorePropertiesManager.setStringValue(this.getApplicationContext(), "appRunType",
        appRunType.toString());
    return previousVersionCode;
  }

  public AppRunType getAppRunType() {
    if (appRunType == null) {
      // Defaults to FIRST when no run type has been stored; valueOf throws if the stored text is
      // not a constant name.
      appRunType = AppRunType.valueOf(CorePropertiesManager.getStringValue(
          this.getApplicationContext(), "appRunType", AppRunType.FIRST.toString()));
    }
    return appRunType;
  }

  public void onUpdateRun(int previousAppVersionCode, int currentAppVersionCode) {
    Logger.d("RUN = UPDATE RUN ::: previous version = " +
        previousAppVersionCode +
        " current version = " +
        currentAppVersionCode);
  }

  public void onFirstRun(int currentAppVersionCode) {
    Logger.d("RUN = FIRST RUN ::: current version = " + currentAppVersionCode);
  }

  public void onNormalRun(int currentAppVersionCode) {
    Logger.d("RUN = NORMAL RUN ::: current version = " + currentAppVersionCode);
  }

  public enum AppRunType {NORMAL, AFTER_UPDATE, FIRST}
}
