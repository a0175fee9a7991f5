/*
 * Exposes ConversationListViewModel_HiltModules.KeyModule.provide as a Factory of String. Because
 * the factory is stateless, one shared instance serves every caller.
 */
package com.obrevia.app.ui.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConversationListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ConversationListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Rejects a null return from the Provides method before it can enter the key set.
    return Preconditions.checkNotNullFromProvides(ConversationListViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized by the JVM only on the first create() call, so exactly one
   * instance is built.
   */
  private static final class InstanceHolder {
    private static final ConversationListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConversationListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
