package com.jallalia.lib.upload

/**
 * What an upload is for; it picks the folder (and the service domain) the object goes to.
 */
enum class UpEnum {
    ALBUM, GROUP_ALBUM, CHATIMG, CHATVIDEO, CHATVOICE, SDK, TRANSFILE, MOMENTS, CHAT_FILE, REMARK_AVATAR,
    AVATAR, GROUP_CHAT_FILE, COLLECTION, GROUP_AVATAR, GROUP_CHATIMG, GROUP_CHATVIDEO, GROUP_CHATVOICE,
    ERROR_LOG, COMPLAIN
}
