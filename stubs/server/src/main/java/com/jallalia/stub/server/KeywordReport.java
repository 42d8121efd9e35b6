package com.jallalia.stub.server;

/**
 * Chat keywords the app reported over the IM websocket: who sent the message, in which chat, and
 * the keywords it matched, joined with commas.
 */
final class KeywordReport {
    long userId;
    long chatId;
    String keyword = "";
}
