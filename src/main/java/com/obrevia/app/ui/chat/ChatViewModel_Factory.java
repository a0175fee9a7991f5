/*
 * Assembles ChatViewModel for Dagger from seven dependencies: the chat, conversation, group and
 * contact repositories, a file upload service, the WebSocket service and PreferencesManager. An
 * instance keeps one provider per dependency and resolves all of them on every get(). The static
 * create and newInstance build either the factory or the ViewModel directly. The fields, the three
 * parameter lists and the constructor call share one order, so a change to one must be repeated in
 * all.
 */
package com.obrevia.app.ui.chat;

import com.obrevia.app.data.local.PreferencesManager;
import com.obrevia.app.data.repository.ChatRepository;
import com.obrevia.app.data.repository.ContactRepository;
import com.obrevia.app.data.repository.ConversationRepository;
import com.obrevia.app.data.repository.GroupRepository;
import com.obrevia.app.service.FileUploadService;
import com.obrevia.app.service.WebSocketService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> chatRepoProvider;

  private final Provider<ConversationRepository> convRepoProvider;

  private final Provider<GroupRepository> groupRepoProvider;

  private final Provider<ContactRepository> contactRepoProvider;

  private final Provider<FileUploadService> uploaderProvider;

  private final Provider<WebSocketService> wsServiceProvider;

  private final Provider<PreferencesManager> prefsProvider;

  /**
   * All seven parameter types differ, so swapping two providers here or in create is a compile
   * error rather than a silent mix-up.
   */
  public ChatViewModel_Factory(Provider<ChatRepository> chatRepoProvider,
      Provider<ConversationRepository> convRepoProvider,
      Provider<GroupRepository> groupRepoProvider,
      Provider<ContactRepository> contactRepoProvider,
      Provider<FileUploadService> uploaderProvider,
      Provider<WebSocketService> wsServiceProvider, Provider<PreferencesManager> prefsProvider) {
    this.chatRepoProvider = chatRepoProvider;
    this.convRepoProvider = convRepoProvider;
    this.groupRepoProvider = groupRepoProvider;
    this.contactRepoProvider = contactRepoProvider;
    this.uploaderProvider = uploaderProvider;
    this.wsServiceProvider = wsServiceProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ChatViewModel get() {
    // Each call resolves all seven providers left to right before constructing. An exception from
    // any provider propagates, and no ViewModel is returned.
    return newInstance(chatRepoProvider.get(), convRepoProvider.get(), groupRepoProvider.get(), contactRepoProvider.get(), uploaderProvider.get(), wsServiceProvider.get(), prefsProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatRepository> chatRepoProvider,
      Provider<ConversationRepository> convRepoProvider,
      Provider<GroupRepository> groupRepoProvider,
      Provider<ContactRepository> contactRepoProvider,
      Provider<FileUploadService> uploaderProvider,
      Provider<WebSocketService> wsServiceProvider, Provider<PreferencesManager> prefsProvider) {
    return new ChatViewModel_Factory(chatRepoProvider, convRepoProvider, groupRepoProvider, contactRepoProvider, uploaderProvider, wsServiceProvider, prefsProvider);
  }

  /**
   * Takes resolved instances rather than providers, so callers can pass objects directly without
   * going through Dagger.
   */
  public static ChatViewModel newInstance(ChatRepository chatRepo,
      ConversationRepository convRepo, GroupRepository groupRepo, ContactRepository contactRepo,
      FileUploadService uploader, WebSocketService wsService, PreferencesManager prefs) {
    return new ChatViewModel(chatRepo, convRepo, groupRepo, contactRepo, uploader, wsService, prefs);
  }
}
