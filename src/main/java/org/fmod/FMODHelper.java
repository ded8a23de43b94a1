/*
 * Static pass-throughs that hold no state: three get overloads forward a Class lookup to the get
 * method of kotlinx coroutines and serialization cache objects, and newJoiner forwards to the
 * StringJoiner constructor.
 */
package org.fmod;

import java.util.StringJoiner;

/**
 * Static wrappers around class-value cache lookups and the StringJoiner constructor.
 */
public final class FMODHelper {

  /**
   * Returns the value that the cache holds for the given class.
   */
  public static Object get(kotlinx.coroutines.internal.ClassValueCtorCache$cache$1 instance, Class type) {
    // The instance is dereferenced directly, so a null instance throws NullPointerException before
    // any lookup.
    return instance.get(type);
  }
  /**
   * Returns the value that the cache holds for the given class.
   */
  public static Object get(kotlinx.serialization.internal.ClassValueCache$initClassValue$1 instance, Class type) {
    // The compiler picks among these overloads by the argument's declared type.
    return instance.get(type);
  }
  /**
   * Returns the value that the cache holds for the given class.
   */
  public static Object get(kotlinx.serialization.internal.ClassValueParametrizedCache$initClassValue$1 instance, Class type) {
    return instance.get(type);
  }

  /**
   * Creates a StringJoiner with the given delimiter, prefix and suffix.
   * 
   * @param delimiter CharSequence
   * @param prefix CharSequence
   * @param suffix CharSequence
   * @return StringJoiner
   */
  public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
    // For example, delimiter ", ", prefix "[" and suffix "]", after adding "a" and "b", give "[a,
    // b]"; StringJoiner rejects null arguments with NullPointerException.
    return new StringJoiner(delimiter, prefix, suffix);
  }
}
