/*
 * Supplies the React Native host for the app and sets up native loading at process start. The host
 * is built once per Application object with developer support off, "index" as the JS entry module,
 * the PackageList packages plus AppPackage, a bundle file chosen by CodePush and Reanimated's JSI
 * module package. onCreate runs SoLoader.init before it asks the host for its instance manager. A
 * static CallbackManager, created when the class loads, receives the activity results MainActivity
 * forwards.
 */
package com.tortetor.zapflexi;

import android.app.Application;
import android.content.Context;

import com.facebook.CallbackManager;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.soloader.SoLoader;
import com.microsoft.codepush.react.CodePush;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Static, so every caller in the process shares one CallbackManager; the protected getter also
   * makes it reachable from classes in this package.
   */
  private static CallbackManager callbackManager;

  protected static CallbackManager getCallbackManager() {
    return callbackManager;
  }

  static {
    // Runs once when the class loads, so getCallbackManager() returns this value even before
    // onCreate.
    callbackManager = CallbackManager.Factory.create();
  }

  private final ReactNativeHost reactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected List<ReactPackage> getPackages() {
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Appended after the linked packages, so AppPackage's modules always come last.
          packages.add(new AppPackage());
          return packages;
        }

        @Override
        protected String getJSBundleFile() {
          // The bundle path comes from CodePush, so an update it has installed can load in place
          // of the bundle shipped with the app.
          return CodePush.getJSBundleFile();
        }

        @Override
        protected JSIModulePackage getJSIModulePackage() {
          return new ReanimatedJSIModulePackage();
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    SoLoader.init(this, false);

    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {

  }
}
