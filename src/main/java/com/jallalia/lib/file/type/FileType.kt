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

/** Plain text: the reader previews it. */
class TxtType : FileType(setOf("txt", "log"), R.drawable.file_type_big_txt, "text/plain")

/** Word documents: the reader previews them. */
class DocType : FileType(setOf("doc", "docx"), R.drawable.file_type_big_doc, "application/msword")

/** Spreadsheets: the reader previews them. */
class XlsType : FileType(setOf("xls", "xlsx"), R.drawable.file_type_big_xls, "application/vnd.ms-excel")

/** Slides: the reader previews them. */
class PptType : FileType(setOf("ppt", "pptx"), R.drawable.file_type_big_ppt, "application/vnd.ms-powerpoint")

/** PDF documents: the reader previews them. */
class PdfType : FileType(setOf("pdf"), R.drawable.file_type_big_pdf, "application/pdf")

/** Any other file: another app opens it. */
class OtherType : FileType(emptySet(), R.drawable.file_type_big_other)
