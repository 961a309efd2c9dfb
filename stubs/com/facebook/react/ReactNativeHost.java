// Stand-in for React Native's host (ReactNativeHost): getReactInstanceManager() gives the instance
// manager, created from getPackages() when it is first asked.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager instanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract String getJSMainModuleName();

  protected abstract List<ReactPackage> getPackages();

  protected abstract String getJSBundleFile();

  protected abstract JSIModulePackage getJSIModulePackage();

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (instanceManager == null) {
      // Only getPackages() is read in this stub; React Native's host also loads the bundle and the
      // JSI package.
      instanceManager = new ReactInstanceManager(application, getPackages());
    }
    return instanceManager;
  }
}
