/*
 * Gives React Native two native modules, ZAnalyticsManager and ReactNativeNotification, each built
 * on the application context that React passes in, so every call creates new module instances.
 * Arrays.asList returns a fixed-size list, so entries cannot be added to it or removed from it.
 */
package com.tortetor.zapflexi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own native modules with React Native. This package provides no view managers.
 */
public class AppPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
        new ZAnalyticsManager(reactContext), new ReactNativeNotification(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
