// Stand-in for React Native's NativeModule (the runtime is native code the JVM can't load).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
