/*
 * Registers ChatViewModel with Hilt's ViewModel multibindings. BindsModule maps its fully
 * qualified name to the instance, and KeyModule contributes that same name to a string set.
 */
package com.obrevia.app.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ChatViewModel_HiltModules {
  private ChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.chat.ChatViewModel")
    public abstract ViewModel binds(ChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns the literal used by BindsModule's StringKey, so a package move or rename must change
     * both strings.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.chat.ChatViewModel";
    }
  }
}
