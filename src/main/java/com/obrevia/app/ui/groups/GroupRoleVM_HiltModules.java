/*
 * Registers GroupRoleVM with Hilt. BindsModule binds it into a string-keyed ViewModel map, and
 * KeyModule contributes the same class-name string to a key set.
 */
package com.obrevia.app.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupRoleVM_HiltModules {
  private GroupRoleVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.groups.GroupRoleVM")
    public abstract ViewModel binds(GroupRoleVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // The text equals the StringKey on binds, and both must change together if the class name
      // changes.
      return "com.obrevia.app.ui.groups.GroupRoleVM";
    }
  }
}
