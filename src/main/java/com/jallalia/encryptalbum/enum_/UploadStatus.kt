package com.jallalia.encryptalbum.enum_

/**
 * A local album file's upload: upWait while the file goes to the storage, upSussData while the
 * server records it, upSuss when done; upFail the file upload failed, upFailData the record.
 */
enum class UploadStatus {
    upWait, upSussData, upSuss, upFail, upFailData
}
