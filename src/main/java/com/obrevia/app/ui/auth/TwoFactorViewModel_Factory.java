/*
 * Supplies TwoFactorViewModel instances to Dagger. On every get() it reads an AuthRepository from
 * its single provider and passes it to the constructor through newInstance.
 */
package com.obrevia.app.ui.auth;

import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TwoFactorViewModel_Factory implements Factory<TwoFactorViewModel> {
  private final Provider<AuthRepository> authRepoProvider;

  public TwoFactorViewModel_Factory(Provider<AuthRepository> authRepoProvider) {
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public TwoFactorViewModel get() {
    return newInstance(authRepoProvider.get());
  }

  /**
   * Wraps a provider without building anything, so no dependency is resolved until get() runs.
   */
  public static TwoFactorViewModel_Factory create(Provider<AuthRepository> authRepoProvider) {
    return new TwoFactorViewModel_Factory(authRepoProvider);
  }

  public static TwoFactorViewModel newInstance(AuthRepository authRepo) {
    return new TwoFactorViewModel(authRepo);
  }
}
