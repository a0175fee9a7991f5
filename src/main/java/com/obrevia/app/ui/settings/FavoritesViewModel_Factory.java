/*
 * Creates FavoritesViewModel for Dagger from a ChatRepository provider. create() holds the
 * provider without resolving it, and get() reads it once per call and passes the result to
 * newInstance(), which callers can also use directly with their own repository.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<ChatRepository> repoProvider;

  public FavoritesViewModel_Factory(Provider<ChatRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public FavoritesViewModel get() {
    // Two calls return two distinct view models, because nothing here keeps the previous result.
    return newInstance(repoProvider.get());
  }

  public static FavoritesViewModel_Factory create(Provider<ChatRepository> repoProvider) {
    return new FavoritesViewModel_Factory(repoProvider);
  }

  public static FavoritesViewModel newInstance(ChatRepository repo) {
    return new FavoritesViewModel(repo);
  }
}
