// Stand-in for React Native's package type: what the host asks each package for its modules.
package com.facebook.t0;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface u {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
