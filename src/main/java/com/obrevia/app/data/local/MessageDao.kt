package com.obrevia.app.data.local

import javax.inject.Inject
import javax.inject.Singleton

/** Local message store handed to ChatRepository; messages are not cached locally yet. */
@Singleton
class MessageDao @Inject constructor()
