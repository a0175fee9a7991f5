/*
 * Registers QRCodeVM with Dagger multibindings. BindsModule places it in the String-keyed
 * ViewModel map, and KeyModule places the same fully qualified name in a String set.
 */
package com.obrevia.app.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class QRCodeVM_HiltModules {
  /**
   * The constructor is private because this wrapper only groups the two nested modules and should
   * not be instantiated.
   */
  private QRCodeVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.profile.QRCodeVM")
    public abstract ViewModel binds(QRCodeVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This literal must equal the @StringKey on binds(), so change both together if QRCodeVM
      // moves.
      return "com.obrevia.app.ui.profile.QRCodeVM";
    }
  }
}
