package com.telvabex.app.ui.conversation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Mood
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.content.FileProvider
import com.telvabex.app.ui.components.AttachmentSheet
import com.telvabex.app.ui.components.AttachmentType
import com.telvabex.app.ui.components.EmojiPanel
import com.telvabex.app.ui.components.MicRecordButton
import com.telvabex.app.ui.components.QuotedReply
import com.telvabex.app.ui.components.RecPhase
import com.telvabex.app.ui.components.RecordingComposerBar
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.components.cancelRecording
import com.telvabex.app.ui.components.disposeVoiceRecorder
import com.telvabex.app.ui.components.finishAndSend
import com.telvabex.app.ui.components.rememberVoiceRecorderState
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.io.File

@Composable
private fun Composer(
    sending: Boolean,
    onSend: (String) -> Unit,
    onSendMedia: (File, String, String, String) -> Unit,
    replyName: String? = null,
    replySnippet: String? = null,
    onCancelReply: () -> Unit = {},
) {
    val t = tokens()
    val replying = replyName != null && replySnippet != null
    var text by remember { mutableStateOf("") }
    var showEmoji by remember { mutableStateOf(false) }
    var showAttach by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // Pick a file from the system picker, copy it into the cache and send it as media.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // A null MIME type falls back to application/octet-stream, so the file gets the "bin"
            // extension and is sent as a document.
            val mime = ctx.contentResolver.getType(uri) ?: "application/octet-stream"
            // File extension follows the MIME type.
            val ext = when {
                // The extension is the MIME subtype with any "+suffix" removed. For example,
                // "image/jpeg" gives "jpeg" and "image/svg+xml" gives "svg".
                mime.startsWith("image/") -> mime.substringAfter("/").substringBefore("+")
                mime.startsWith("audio/") -> mime.substringAfter("/").substringBefore("+")
                mime == "application/pdf" -> "pdf"
                else -> "bin"
            }
            val kind = when {
                mime.startsWith("image/") -> "image"
                mime.startsWith("audio/") -> "audio"
                else -> "document"     // PDFs, files, anything non-image/audio
            }
            val f = File(ctx.cacheDir, "send_${System.currentTimeMillis()}.$ext")
            // An exception while copying or inside onSendMedia is dropped here, so a failed pick
            // shows no error.
            runCatching {
                ctx.contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
                onSendMedia(f, mime, kind, "")
            }
        }
    }
    // Camera shot: TakePicture writes the photo straight into our FileProvider URI
    // (no bitmaps in memory). On success, send the file like a gallery image.
    val pendingPhoto = remember { mutableStateOf<File?>(null) }
    // The result callback reads the target file from pendingPhoto, because the launcher only
    // reports whether the photo was saved. A null value means no shot was started, so the callback
    // does nothing.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val pic = pendingPhoto.value ?: return@rememberLauncherForActivityResult
        // The photo is sent only if the camera reported success and actually wrote bytes. A
        // cancelled or empty shot is skipped, and its file stays in the cache.
        if (saved && pic.length() > 0L) onSendMedia(pic, "image/jpeg", "image", "")
    }
    // pendingPhoto is set before launching so the callback can find the file. The authority must
    // match the FileProvider declared for the cache directory.
    val openCamera = {
        val f = File(ctx.cacheDir, "cam_${System.currentTimeMillis()}.jpg")
        pendingPhoto.value = f
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)
        // No fallback in-app camera — if no app handles the photo intent, nothing happens.
        runCatching { takePhoto.launch(uri) }
    }
    // Voice recorder; finished clips are sent as audio/ogg.
    val view = LocalView.current
    val rec = rememberVoiceRecorderState()
    // Releases the recorder when the Composer leaves composition, so a recording cannot outlive
    // the screen.
    DisposableEffect(Unit) { onDispose { rec.disposeVoiceRecorder() } }
    // True for every non-idle phase, including LOCKED. The input card, the send button and the
    // emoji panel all key off this.
    val recording = rec.phase != RecPhase.IDLE
    // The Int argument from the recorder is ignored, and every clip is labelled audio/ogg.
    val sendAudio = { f: File, _: Int -> onSendMedia(f, "audio/ogg", "audio", "") }
    Column(Modifier.fillMaxWidth()) {
        // In LOCKED mode the whole row is replaced, so the mic button is not shown. Sending goes
        // through onPreview instead.
        if (rec.phase == RecPhase.LOCKED) {
            // Locked hands-free recording: the recorder bar takes the full width.
            Box(Modifier.fillMaxWidth().padding(horizontal = t.space.sm, vertical = t.space.sm)) {
                RecordingComposerBar(
                    rec,
                    onCancel = { rec.cancelRecording(ctx, view) },
                    onPreview = { rec.finishAndSend(ctx, view, sendAudio) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = t.space.sm, vertical = t.space.sm),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Outside LOCKED mode, the bar below has only a cancel action. The mic button beside
            // it stays visible to finish the clip.
            if (!recording) {
                Surface(
                    modifier = Modifier.weight(1f),
                    // Rounded outline card holding the reply preview and the input row.
                    shape = RoundedCornerShape(t.radius.sheet),
                    color = t.color.surface,
                    shadowElevation = t.elevation.hairline,
                    border = BorderStroke(t.stroke.hairline, t.color.border),
                ) {
                    Column {
                        if (replying) {
                            Row(
                                Modifier.fillMaxWidth()
                                    .padding(start = t.space.sm, top = t.space.sm, end = t.space.xs, bottom = t.space.xxs),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // replying has already checked that both values are non-null, so
                                // these !! casts do not throw.
                                QuotedReply(replyName!!, replySnippet!!, onClick = {}, Modifier.weight(1f))
                                Box(
                                    Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onCancelReply),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(Icons.Filled.Close, "Cancel reply", Modifier.size(t.icon.md), t.color.muted)
                                }
                            }
                        }
                        Row(
                            Modifier
                                .heightIn(min = t.button.lg)
                                .padding(horizontal = t.space.md, vertical = t.space.xxs),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                        Icon(
                            Icons.Rounded.Mood, "Emoji",
                            Modifier.size(t.icon.lg).clip(CircleShape).squishClick(onClick = { showEmoji = !showEmoji }),
                            t.color.muted,
                        )
                        Spacer(Modifier.width(t.space.md))
                        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            // The placeholder sits under the field in the same Box and is drawn
                            // only while the draft is empty.
                            if (text.isEmpty()) Text("Message", color = t.color.faint, style = SanchoType.body)
                            BasicTextField(
                                value = text, onValueChange = { text = it },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = SanchoType.body.copy(color = t.color.fg),
                                cursorBrush = SolidColor(t.color.saffronText),
                            )
                        }
                        Spacer(Modifier.width(t.space.md))
                        Icon(
                            Icons.Rounded.AttachFile, "Attach",
                            Modifier.size(t.icon.lg).squishClick(onClick = { showAttach = !showAttach }),
                            t.color.muted,
                        )
                        Spacer(Modifier.width(t.space.lg))
                        Icon(
                            Icons.Rounded.PhotoCamera, "Camera",
                            Modifier.size(t.icon.lg).squishClick(onClick = { openCamera() }),
                            t.color.muted,
                        )
                    }
                    }
                }
            } else {
                // While recording, the recorder bar replaces the input card.
                RecordingComposerBar(
                    rec,
                    onCancel = { rec.cancelRecording(ctx, view) },
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.width(t.space.sm))
            // Send button when there is text and no recording; otherwise the mic button.
            if (text.isNotBlank() && rec.phase == RecPhase.IDLE) {
                // The draft is cleared straight after onSend, without waiting for the send to
                // finish. While sending is true, the button is disabled.
                SendCircle(enabled = !sending, onClick = { onSend(text); text = "" })
            } else {
                MicRecordButton(rec, sendAudio)
            }
        }
        }
        // Emoji picker: inserts at the end of the draft; backspace drops the last char.
        if (showEmoji && !recording) {
            EmojiPanel(
                onPick = { e: String -> text += e },
                onBackspace = { text = text.dropLast(1) },
            )
        }
    }
    // Attachment sheet: any choice closes the sheet, then opens the matching picker or the camera.
    if (showAttach) {
        // Each choice sets showAttach to false before launching, so the sheet is closed while the
        // picker or camera is open.
        AttachmentSheet(
            onPick = { type ->
                showAttach = false
                when (type) {
                    // The DOCUMENT choice filters for PDFs only. Whatever comes back is still
                    // classified by the MIME type that is actually returned.
                    AttachmentType.DOCUMENT -> pickImage.launch("application/pdf")
                    AttachmentType.CAMERA   -> openCamera()
                    // Gallery, audio and document picks share one launcher, so the kind and
                    // extension always come from the returned MIME type, not from the chosen
                    // option.
                    AttachmentType.GALLERY  -> pickImage.launch("image/*")
                    AttachmentType.AUDIO    -> pickImage.launch("audio/*")
                    else -> Unit
                }
            },
            onDismiss = { showAttach = false },
        )
    }
}
