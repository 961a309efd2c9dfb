// Stand-in for React Native's ReactApplication: getReactNativeHost() gives the application's host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
