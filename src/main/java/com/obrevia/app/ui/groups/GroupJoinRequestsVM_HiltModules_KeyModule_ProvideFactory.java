/*
 * Offers KeyModule's class-name string through the Factory interface. create() returns one
 * instance kept in a nested holder class, and get() forwards to provide().
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupJoinRequestsVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupJoinRequestsVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws a NullPointerException if the KeyModule string is null, so no null key enters the
    // set.
    return Preconditions.checkNotNullFromProvides(GroupJoinRequestsVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GroupJoinRequestsVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupJoinRequestsVM_HiltModules_KeyModule_ProvideFactory();
  }
}
