/*
 * Creates DataExportViewModel for Dagger using one AuthRepository provider. create() keeps the
 * provider untouched until get() is called, and then resolves it and forwards the result to
 * newInstance(). Code that already has a repository can call newInstance() directly.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataExportViewModel_Factory implements Factory<DataExportViewModel> {
  private final Provider<AuthRepository> authRepoProvider;

  public DataExportViewModel_Factory(Provider<AuthRepository> authRepoProvider) {
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public DataExportViewModel get() {
    // Every call yields a new view model, and the repository instance is whatever the provider
    // returns at that time.
    return newInstance(authRepoProvider.get());
  }

  public static DataExportViewModel_Factory create(Provider<AuthRepository> authRepoProvider) {
    return new DataExportViewModel_Factory(authRepoProvider);
  }

  public static DataExportViewModel newInstance(AuthRepository authRepo) {
    return new DataExportViewModel(authRepo);
  }
}
