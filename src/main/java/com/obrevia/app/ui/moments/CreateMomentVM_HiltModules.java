/*
 * Registers CreateMomentVM with Dagger multibindings through two modules. BindsModule puts it into
 * a String-keyed ViewModel map, and KeyModule adds the same fully qualified name to a String set.
 */
package com.obrevia.app.ui.moments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CreateMomentVM_HiltModules {
  /**
   * The constructor is private because the outer class only groups the two nested modules and
   * cannot be instantiated from outside.
   */
  private CreateMomentVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.moments.CreateMomentVM")
    public abstract ViewModel binds(CreateMomentVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This literal must stay equal to the @StringKey above, because neither string follows a
      // class rename or package move.
      return "com.obrevia.app.ui.moments.CreateMomentVM";
    }
  }
}
