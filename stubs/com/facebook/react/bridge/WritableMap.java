// Stand-in for React Native's WritableMap: a map a module hands to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  /**
   * Only putString here; React Native's also puts numbers, booleans and maps.
   */
  void putString(String key, String value);
}
