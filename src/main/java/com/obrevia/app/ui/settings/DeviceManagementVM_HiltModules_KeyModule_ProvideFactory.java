/*
 * Presents the DeviceManagementVM key from KeyModule as a stateless Dagger Factory shared through
 * a holder class. get() routes to provide(), which checks that the value is not null before
 * returning it.
 */
package com.obrevia.app.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceManagementVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DeviceManagementVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DeviceManagementVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on the first call to create(), so INSTANCE is built once and
     * only when it is needed.
     */
    private static final DeviceManagementVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceManagementVM_HiltModules_KeyModule_ProvideFactory();
  }
}
