/*
 * Registers CallHistoryVM with Hilt's ViewModel multibindings under its fully qualified name.
 * BindsModule adds it as a map entry and KeyModule adds it as a set entry.
 */
package com.obrevia.app.ui.calls;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CallHistoryVM_HiltModules {
  private CallHistoryVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.calls.CallHistoryVM")
    public abstract ViewModel binds(CallHistoryVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Must return exactly the StringKey literal in BindsModule. Otherwise the key set and the
     * binding map would name different classes.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.obrevia.app.ui.calls.CallHistoryVM";
    }
  }
}
