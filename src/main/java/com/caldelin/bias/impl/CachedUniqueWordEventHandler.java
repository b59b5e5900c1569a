package com.caldelin.bias.impl;

import java.util.HashSet;

/**
 * A word event handler that collects each distinct word it is told about.
 */
class CachedUniqueWordEventHandler implements WordEventHandler {

  /**
   * Public so callers can read the collected words directly; repeated words are kept once.
   */
  public HashSet<String> set = new HashSet<String>();

  public void foundWord(String word) throws Exception {
    set.add(word);
  }
}
