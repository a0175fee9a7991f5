/*
 * Supplies ConversationListViewModel to Dagger from a ConversationRepository, the WebSocketService
 * and PreferencesManager. The factory holds three providers and reads all of them on each get().
 * create wraps the providers in a new factory, while newInstance is the only method here that
 * calls the constructor.
 */
package com.obrevia.app.ui.chat;

import com.obrevia.app.data.local.PreferencesManager;
import com.obrevia.app.data.repository.ConversationRepository;
import com.obrevia.app.service.WebSocketService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationListViewModel_Factory implements Factory<ConversationListViewModel> {
  private final Provider<ConversationRepository> convRepoProvider;

  private final Provider<WebSocketService> wsServiceProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public ConversationListViewModel_Factory(Provider<ConversationRepository> convRepoProvider,
      Provider<WebSocketService> wsServiceProvider, Provider<PreferencesManager> prefsProvider) {
    this.convRepoProvider = convRepoProvider;
    this.wsServiceProvider = wsServiceProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ConversationListViewModel get() {
    // Arguments resolve in the order conversation repository, WebSocket service, preferences, and
    // a new ViewModel is returned every time.
    return newInstance(convRepoProvider.get(), wsServiceProvider.get(), prefsProvider.get());
  }

  public static ConversationListViewModel_Factory create(
      Provider<ConversationRepository> convRepoProvider,
      Provider<WebSocketService> wsServiceProvider, Provider<PreferencesManager> prefsProvider) {
    return new ConversationListViewModel_Factory(convRepoProvider, wsServiceProvider, prefsProvider);
  }

  /**
   * Mirrors the constructor's parameter order exactly, so reordering the constructor requires
   * changing this method and get() as well.
   */
  public static ConversationListViewModel newInstance(ConversationRepository convRepo,
      WebSocketService wsService, PreferencesManager prefs) {
    return new ConversationListViewModel(convRepo, wsService, prefs);
  }
}
