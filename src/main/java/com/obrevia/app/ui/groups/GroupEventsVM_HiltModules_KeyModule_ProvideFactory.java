/*
 * Provides the KeyModule class-name string as a Factory. create() returns a single instance held
 * in a nested class, and get() simply calls provide().
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupEventsVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupEventsVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The string is checked on the way out, and a null result would raise a NullPointerException.
    return Preconditions.checkNotNullFromProvides(GroupEventsVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GroupEventsVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupEventsVM_HiltModules_KeyModule_ProvideFactory();
  }
}
