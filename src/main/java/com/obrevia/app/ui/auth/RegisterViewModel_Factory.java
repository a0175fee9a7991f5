/*
 * Builds RegisterViewModel instances for Dagger. The factory keeps two providers, and each get()
 * pulls an AuthRepository and a Context from them. It then hands both to newInstance, the only
 * place here that calls the constructor.
 */
package com.obrevia.app.ui.auth;

import android.content.Context;

import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<AuthRepository> repoProvider;

  private final Provider<Context> appContextProvider;

  public RegisterViewModel_Factory(Provider<AuthRepository> repoProvider,
      Provider<Context> appContextProvider) {
    this.repoProvider = repoProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public RegisterViewModel get() {
    // Java evaluates arguments left to right, so the repository is obtained before the Context. A
    // new ViewModel is built on every call, and the factory caches nothing.
    return newInstance(repoProvider.get(), appContextProvider.get());
  }

  public static RegisterViewModel_Factory create(Provider<AuthRepository> repoProvider,
      Provider<Context> appContextProvider) {
    return new RegisterViewModel_Factory(repoProvider, appContextProvider);
  }

  public static RegisterViewModel newInstance(AuthRepository repo, Context appContext) {
    return new RegisterViewModel(repo, appContext);
  }
}
