/*
 * Supplies the KeyModule class-name string through the Factory interface. create() hands back one
 * shared instance, and both get() and provide() return the same string.
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupAnnouncementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupAnnouncementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws a NullPointerException if KeyModule.provide() ever returns
    // null.
    return Preconditions.checkNotNullFromProvides(GroupAnnouncementViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The holder class is loaded on first access, so this single instance is created when create()
     * is first called.
     */
    private static final GroupAnnouncementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupAnnouncementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
