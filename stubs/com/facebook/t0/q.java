// Stand-in for React Native's instance manager: it creates the ReactApplicationContext and every
// package's modules. No JavaScript runs; callers take modules from its context instead.
package com.facebook.t0;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class q {
  private final ReactApplicationContext reactContext;

  q(Context context, List<u> packages) {
    reactContext = new ReactApplicationContext(context);
    List<NativeModule> modules = new ArrayList<>();
    for (u reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    reactContext.setNativeModules(modules);
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }
}
