// Stand-in for React Native's Arguments: makes the maps modules hand to JavaScript and turns a map
// from JavaScript into a Bundle.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    HashMap<String, Object> values = new HashMap<>();
    return new WritableMap() {
      @Override
      public void putString(String key, String value) {
        values.put(key, value);
      }

      @Override
      public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
      }
    };
  }

  /** The map's entries as a Bundle; the maps made here hold strings only. */
  public static Bundle toBundle(ReadableMap readableMap) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : readableMap.toHashMap().entrySet()) {
      // A non-String value throws ClassCastException in this stub; React Native's toBundle also
      // converts numbers, booleans and maps.
      bundle.putString(entry.getKey(), (String) entry.getValue());
    }
    return bundle;
  }
}
