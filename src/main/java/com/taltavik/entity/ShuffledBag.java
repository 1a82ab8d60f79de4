/*
 * Hands out the source items in random order without repeats. When the bag empties, it refills
 * from the source array, so every element comes out once per round, and a duplicated element comes
 * out as often as it appears. The constructor fills the bag right away.
 */
package com.taltavik.entity;

import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;

public class ShuffledBag<T> {
  private ObjectList<T> items;
  private T[] source;
  boolean refilling = false;

  public ShuffledBag(T[] items) {
    this.source = items;
    refill();
  }

  public T take() {
    int index = PlatformService.randomInt(items.size());
    T item = items.get(index);
    items.removeAt(index);
    if (items.size() == 0) {
      refill();
    }
    return item;
  }

  private void refill() {
    if (items == null)
      items = new ObjectList<T>(source.length);

    for (int i = 0; i < source.length; i++) {
      items.add(source[i]);
    }
  }

  @Override
  public String toString() {
    return items.toString();
  }
}
