package com.jallalia.lib.sticket.ui

import com.luck.picture.lib.entity.LocalMedia

/**
 * The file a picked picture ends as: the edited (cut) one, else the compressed one, else the
 * sandbox copy (Android Q), else the original. The served PictureSelector's LocalMedia has no
 * finalPath member (the app was built on a fork that had one), so this package reads it here.
 */
internal val LocalMedia.finalPath: String
    get() = when {
        isCut && !cutPath.isNullOrEmpty() -> cutPath
        isCompressed && !compressPath.isNullOrEmpty() -> compressPath
        !androidQToPath.isNullOrEmpty() -> androidQToPath
        !realPath.isNullOrEmpty() -> realPath
        else -> path
    }

/** The fork's edited picture: in the served PictureSelector, the cut one. */
internal val LocalMedia.editPath: String?
    get() = if (isCut) cutPath else null
