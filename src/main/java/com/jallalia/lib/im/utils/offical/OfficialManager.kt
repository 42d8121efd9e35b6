package com.jallalia.lib.im.utils.offical

/**
 * The app's own accounts that talk in chats (customer service, system notices, save-money, file
 * transfer).
 */
object OfficialManager {

    /**
     * Whether id is one of the service accounts, which have no contact page: customer service,
     * system notices and save-money, and any of also the caller adds (the file account, say).
     */
    @JvmStatic
    fun isFilterPartOffical(id: Long?, vararg also: Long): Boolean {
        id ?: return false
        return id == KefuAccount.officalId || id == SystemNotificationAccount.officalId ||
            id == SaveMoneyAccount.officalId || id in also
    }

    /** Whether id is one of the app's own accounts (service, notices, save-money, files, welfare). */
    @JvmStatic
    fun isIOfficialAccount(id: Long?): Boolean = isFilterPartOffical(id, FileAccount.officalId, FuliAccount.officalId)
}
