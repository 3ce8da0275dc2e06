/*
 * Carries the options for one scan. The three value constructors put their int arguments into a, b
 * and c and their flags into d and e, and set g to true. The copy constructor duplicates all ten
 * fields. a(int) sets f in place and returns this for chaining.
 */
package com.huawei.hms.scankit;

public class D {
  /**
   * No value constructor sets h, i or j, so they stay 0, 0 and false unless they are copied from
   * another instance.
   */
  public int h = 0;

  public int i = 0;

  public boolean j = false;

  public int a;

  public int b;

  public int c;

  public boolean d;

  public boolean e;

  public boolean g;

  public int f;

  public D(D other) {
    a = other.a;
    b = other.b;
    c = other.c;
    d = other.d;
    e = other.e;
    g = other.g;
    f = other.f;
    h = other.h;
    i = other.i;
    j = other.j;
  }

  public D a(int rotation) {
    this.f = rotation;
    return this;
  }

  public D(int stride, boolean multiScan) {
    a = 0;
    b = 0;
    c = stride;
    d = false;
    e = multiScan;
    g = true;
  }

  public D(int width, int height, int stride) {
    a = width;
    b = height;
    c = stride;
    d = false;
    e = false;
    g = true;
  }

  public D(int width, int height, int stride, boolean inverted, boolean multiScan) {
    a = width;
    b = height;
    c = stride;
    d = inverted;
    e = multiScan;
    g = true;
  }
}
