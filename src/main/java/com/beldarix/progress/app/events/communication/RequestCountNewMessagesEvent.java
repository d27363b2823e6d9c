package com.beldarix.progress.app.events.communication;

/**
 * Asks CommunicationService to fetch the new-messages count now.
 */
public class RequestCountNewMessagesEvent {
}
