/*
 * Body of contacts.syncContacts: the phone numbers the client uploads.
 */
package com.obrevia.app.data.api

data class ContactSyncInput(val phoneNumbers: List<String>)
