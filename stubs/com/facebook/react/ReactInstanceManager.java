// Stand-in for React Native's instance manager: it creates the ReactApplicationContext and every
// package's modules. No JavaScript runs; callers take modules from its context instead.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(context);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    reactContext.setNativeModules(modules);
  }

  /**
   * Never null in this stub, unlike React Native, which gives null before its context is created.
   */
  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }
}
