/*
 * Registers ConversationListViewModel with Hilt's ViewModel multibindings. BindsModule supplies it
 * as a map entry keyed by its fully qualified name, and KeyModule supplies that name as a set
 * entry.
 */
package com.obrevia.app.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ConversationListViewModel_HiltModules {
  private ConversationListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.chat.ConversationListViewModel")
    public abstract ViewModel binds(ConversationListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned string must equal the StringKey in BindsModule. Because it goes into a set,
     * repeated calls add no duplicate entries.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.chat.ConversationListViewModel";
    }
  }
}
