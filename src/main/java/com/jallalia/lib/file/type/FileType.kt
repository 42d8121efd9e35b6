package com.jallalia.lib.file.type

import androidx.annotation.DrawableRes
import com.jallalia.lib.file.R

/**
 * A kind of file, told by its name's extension: the extensions it covers, the icon shown for it on
 * the file screen and its MIME type (null: the system's guess from the extension).
 */
abstract class FileType(
    val extensions: Set<String>,
    @DrawableRes val bigIcon: Int,
    val mimeType: String? = null,
)

/** Pictures: the media viewer shows them. */
class ImageType : FileType(setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"), R.drawable.file_type_big_image, "image/*")

/** App installers: the package installer opens them. */
class ApkType : FileType(setOf("apk"), R.drawable.file_type_big_apk, "application/vnd.android.package-archive")

/** Sound files: the audio player plays them. */
class AudioType : FileType(setOf("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac"), R.drawable.file_type_big_audio, "audio/*")

/** Any other file: another app opens it. */
class OtherType : FileType(emptySet(), R.drawable.file_type_big_other)
