/*
 * Reads CameraX frames, runs ML Kit text recognition on each, and searches the recognized lines
 * for a machine-readable zone that MRZInfo accepts. The lines are tried in TD1, then TD3, then TD2
 * layout. analyze hands each frame to the recognizer, and the success listener calls
 * getMrzFromVisionText, which uses clean to normalise text and computeBoundingBox to frame the
 * chosen lines. Every recognized frame reports its box, or null, through onScanUpdate. The
 * isScanning flag is cleared after the first parsed MRZ, and from then on frames are closed
 * without being analyzed.
 */
package com.mibetia.sehatech

import android.graphics.Rect
import android.util.Log
import android.util.Size

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import org.jmrtd.lds.icao.MRZInfo

/**
 * CameraX ImageAnalysis.Analyzer backed by ML Kit Text Recognition.
 *
 * - [onMrzFound]: called once with the parsed MRZInfo.
 * - [onScanUpdate]: called for every analyzed frame with the bounding box of the detected MRZ lines
 *    (image-space coordinates, null when none was found), the image size and the rotation degrees.
 */
internal class MrzImageAnalyzer(
    private val onMrzFound: (MRZInfo) -> Unit,
    private val onScanUpdate: (boundingBox: Rect?, imageSize: Size, rotationDegrees: Int) -> Unit
) : ImageAnalysis.Analyzer {

    /**
     * Latin-script recognizer client, created once and reused for every frame.
     */
    private val textRecognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    @Volatile
    private var isScanning = true

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        // Closing the proxy is required even when the frame is skipped, or CameraX stops
        // delivering new frames.
        if (!isScanning) {
            imageProxy.close()
            return
        }

        // The proxy can have no backing image; it is closed and the frame is dropped.
        val mediaImage = imageProxy.image ?: run { 
            imageProxy.close()
            return 
        }

        val inputImage = InputImage.fromMediaImage(
            mediaImage,
            imageProxy.imageInfo.rotationDegrees
        )

        // Recognition is asynchronous, so the proxy stays open until the task finishes and is
        // closed in the complete listener rather than at the end of analyze.
        textRecognizer.process(inputImage)
            .addOnSuccessListener { visionText ->
                val mrzData = getMrzFromVisionText(visionText)
                // Both values are null when no candidate group validated, and onScanUpdate still
                // fires so the caller can clear its overlay.
                val mrzLine = mrzData?.first
                val bbox = mrzData?.second

                // The size is the raw buffer width and height, with the rotation passed separately
                // for the caller to map the box.
                onScanUpdate(bbox, Size(mediaImage.width, mediaImage.height), imageProxy.imageInfo.rotationDegrees)

                if (mrzLine != null) {
                    try {
                        val mrzInfo = MRZInfo(mrzLine)
                        // Check-and-clear, so frames still in flight after a success do not call
                        // onMrzFound again.
                        if (isScanning) {
                            isScanning = false
                            onMrzFound(mrzInfo)
                        }
                    } catch (e: Exception) {
                        Log.w("MrzImageAnalyzer", "Failed to parse MRZ: ${e.message}")
                    }
                }
            }
            .addOnFailureListener { e ->
                Log.e("MrzImageAnalyzer", "Text recognition failed", e)
            }
            .addOnCompleteListener {
                // Runs after either success or failure, so every processed frame is released
                // exactly here.
                imageProxy.close()
            }
    }

    /**
     * Finds and validates MRZ candidates using broad grouping logic.
     * Supports TD3 (2x44), TD1 (3x30), and TD2 (2x36).
     * Returns the MRZ text and its bounding box.
     */
    private fun getMrzFromVisionText(visionText: Text): Pair<String, Rect>? {
        // Sorting by top edge makes neighbouring indices vertically adjacent lines; lines without
        // a box have a null top and sort first.
        val allLines = visionText.textBlocks.flatMap { it.lines }.sortedBy { it.boundingBox?.top }

        // Try 3 lines (TD1)
        for (i in 0..allLines.size - 3) {
            // With fewer lines than the window size the range is empty and the loop does not run.
            val group = allLines.subList(i, i + 3)
            // Allows ±2 characters around 30. A 29-character line gets one '<' appended, and a
            // 32-character line is cut to 30.
            if (group.all { clean(it.text).length in 28..32 }) {
                val combined = group.joinToString("\n") { 
                    clean(it.text).padEnd(30, '<').substring(0, 30) 
                }
                try {
                    // The MRZInfo constructor acts as the validator; if it throws, the next window
                    // is tried.
                    MRZInfo(combined)
                    return Pair(combined, computeBoundingBox(group))
                } catch (e: Exception) {}
            }
        }

        // Try 2 lines (TD3)
        for (i in 0..allLines.size - 2) {
            val group = allLines.subList(i, i + 2)
            // Same approach as above, targeting 44 characters per line.
            if (group.all { clean(it.text).length in 42..46 }) {
                val combined = group.joinToString("\n") { 
                    clean(it.text).padEnd(44, '<').substring(0, 44) 
                }
                try {
                    MRZInfo(combined)
                    return Pair(combined, computeBoundingBox(group))
                } catch (e: Exception) {}
            }
        }

        // Try 2 lines (TD2)
        for (i in 0..allLines.size - 2) {
            val group = allLines.subList(i, i + 2)
            // Targets 36 characters; the three length ranges do not overlap.
            if (group.all { clean(it.text).length in 34..38 }) {
                val combined = group.joinToString("\n") { 
                    clean(it.text).padEnd(36, '<').substring(0, 36) 
                }
                try {
                    MRZInfo(combined)
                    return Pair(combined, computeBoundingBox(group))
                } catch (e: Exception) {}
            }
        }

        return null
    }

    private fun clean(s: String): String {
        // Uppercases and keeps only A-Z, 0-9 and '<'; for example "ab 1-<" becomes "AB1<".
        return s.uppercase().replace(" ", "").replace(Regex("[^A-Z0-9<]"), "")
    }

    private fun computeBoundingBox(lines: List<Text.Line>): Rect {
        // Extreme starting values let the first available box set every edge.
        var left = Int.MAX_VALUE
        var top = Int.MAX_VALUE
        var right = Int.MIN_VALUE
        var bottom = Int.MIN_VALUE

        for (line in lines) {
            line.boundingBox?.let { bbox ->
                if (bbox.left < left) left = bbox.left
                if (bbox.top < top) top = bbox.top
                if (bbox.right > right) right = bbox.right
                if (bbox.bottom > bottom) bottom = bbox.bottom
            }
        }

        // No line had a box, so an empty rect is returned instead of one with inverted extremes.
        return if (left == Int.MAX_VALUE) Rect(0, 0, 0, 0) else Rect(left, top, right, bottom)
    }
}
