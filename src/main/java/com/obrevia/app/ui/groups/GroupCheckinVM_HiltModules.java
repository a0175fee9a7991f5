/*
 * Registers GroupCheckinVM with Hilt. BindsModule maps the class-name string to the view model as
 * a ViewModel, and KeyModule adds the same string to a set of keys.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupCheckinVM_HiltModules {
  private GroupCheckinVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupCheckinVM")
    public abstract ViewModel binds(GroupCheckinVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // The text is the same as the StringKey on binds above, and the two must change together if
      // the class is renamed.
      return "com.obrevia.app.ui.groups.GroupCheckinVM";
    }
  }
}
