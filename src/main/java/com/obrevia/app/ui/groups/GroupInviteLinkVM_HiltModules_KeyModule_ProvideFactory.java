/*
 * Wraps KeyModule's class-name string in a Factory. create() shares one lazily created instance,
 * and get() returns the result of provide().
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupInviteLinkVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupInviteLinkVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // If KeyModule.provide() returned null, this would throw a NullPointerException instead of
    // returning it.
    return Preconditions.checkNotNullFromProvides(GroupInviteLinkVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GroupInviteLinkVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupInviteLinkVM_HiltModules_KeyModule_ProvideFactory();
  }
}
