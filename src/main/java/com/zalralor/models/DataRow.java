package com.zalralor.models;

import com.zalralor.helpers.App;

import java.util.HashMap;
import java.util.Map;

/**
 * One record of server data: values by key name, where a key resource holds the name.
 */
public class DataRow {

  private final Map<String, String> values = new HashMap<>();

  public DataRow(Map<String, String> values) {
    this.values.putAll(values);
  }

  public String getValue(int keyRes) {
    return values.get(App.get().getString(keyRes));
  }

  public int getInt(int keyRes) {
    try {
      return Integer.parseInt(getValue(keyRes).trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }
}
