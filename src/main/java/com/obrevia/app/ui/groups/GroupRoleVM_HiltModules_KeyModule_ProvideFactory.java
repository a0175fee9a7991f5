/*
 * Supplies KeyModule's class-name string as a Factory. create() returns a single shared instance
 * from the nested holder, and get() calls provide().
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupRoleVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupRoleVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws a NullPointerException if KeyModule.provide() yields null.
    return Preconditions.checkNotNullFromProvides(GroupRoleVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GroupRoleVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupRoleVM_HiltModules_KeyModule_ProvideFactory();
  }
}
