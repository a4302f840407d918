/*
 * Draws feedback overlays on a Canvas: a rounded, translucent text banner and stroked circles with
 * a red outer glow at landmark positions. The init listener records the root view's size after
 * each layout pass. computeCamScale compares a recording canvas against that size so the banner
 * keeps the same proportions when drawn into a recording. Paints are shared fields and are changed
 * on every draw call, so calls are expected to run on one thread.
 */
package com.example.jnicpp.bowling

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import androidx.core.graphics.withTranslation
import kotlin.math.min

class FeedbackUI(rootView: View) {
    private var circleRadius = 128f
    private val uiTextSize   = 32f
    private var liveUiWidth  = 0
    private var liveUiHeight = 0
    private val uiStrokeWidth = 12f
    private val bannerPaddingY = 24
    private val bannerPaddingX = 24
    /**
     * This fixed factor scales circles drawn for recording, while banners use computeCamScale
     * instead.
     */
    private val camScale = 0.5f
    /**
     * This is the banner's top offset in live-UI pixels, and it is multiplied by the scale like
     * the padding is.
     */
    private val bannerTopMargin     = 512f

    /**
     * With the OUTER blur, only a halo outside the stroke is painted, so the white circlePaint
     * stroke drawn first stays sharp.
     */
    private val glowPaint = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = uiStrokeWidth
        maskFilter = BlurMaskFilter(25f, BlurMaskFilter.Blur.OUTER)
    }

    private val circlePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = uiStrokeWidth
    }

    private val textPaint = TextPaint().apply {
        color    = Color.WHITE
        textSize = uiTextSize
        isAntiAlias = true
    }

    private val bgPaint = Paint().apply {
        color       = Color.argb(64, 255, 255, 255)
        isAntiAlias = true
    }

    // ──────────────────────────────────────────────────────────────────────────
    // public API
    // ──────────────────────────────────────────────────────────────────────────
    init {
        // Until the first layout pass, both stored sizes are 0 and computeCamScale returns 1.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            setLiveUiSize(rootView)
        }
    }

    /**
     * Text size, padding, top margin and corner radius are all multiplied by one factor s, so a
     * recorded banner is a scaled copy of the live one.
     */
    fun showBanner(canvas: Canvas, message: String, forRecord: Boolean = false) {
        val s     = if (forRecord) computeCamScale(canvas) else 1f
        val padX  = bannerPaddingX * s
        val padY  = bannerPaddingY * s
        // StaticLayout reports the width it was built with, so layout.width is this maximum width.
        // The background is therefore always 80% of the canvas width plus padding, whatever the
        // message length.
        val maxW  = (canvas.width * 0.8f).toInt()

        // scale the text
        textPaint.textSize = uiTextSize * s

        // build the layout
        val layout = StaticLayout.Builder
            .obtain(message, 0, message.length, textPaint, maxW)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .build()

        // measure text block
        val textW = layout.width.toFloat()
        val textH = layout.height.toFloat()

        // total background size
        val bgW  = textW + padX * 2f
        val bgH  = textH + padY * 2f

        // center horizontally, fixed top
        val left   = (canvas.width - bgW) / 2f
        // Only the horizontal position is centred, while the vertical position is a fixed scaled
        // offset from the top.
        val top    = bannerTopMargin * s
        val right  = left + bgW
        val bottom = top  + bgH

        // draw rounded rectangle background
        val radius = 24f * s
        val rect   = RectF(left, top, right, bottom)
        canvas.drawRoundRect(rect, radius, radius, bgPaint)

        // now draw the text inside padding
        val textLeft = left + padX
        val textTop  = top  + padY

        canvas.withTranslation(textLeft, textTop) {
            layout.draw(this)
        }
    }

    fun drawCircles(
        canvas: Canvas,
        landmarks: Map<Int, SmoothedLandmark>,
        transform: Matrix,
        forRecord: Boolean = false
    ) {
        landmarks.values.forEach { lm ->
            val buf = floatArrayOf(lm.x, lm.y)
            // mapPoints overwrites buf in place, converting the landmark's x,y into canvas
            // coordinates before the circle is drawn.
            transform.mapPoints(buf)
            drawCircle(canvas, buf[0], buf[1], forRecord = forRecord)
        }
    }

    fun drawCircle(
        canvas: Canvas,
        x: Float,
        y: Float,
        radius: Float = 0f,
        forRecord: Boolean = false
    ) {
        val s = if (forRecord) camScale else 1f
        // A radius of 0 means the default radius of 128. A given radius is scaled too, so radius
        // 40 with forRecord draws at 20.
        val r = if (radius==0f) circleRadius * s else radius * s
        circlePaint.strokeWidth = uiStrokeWidth * s
        glowPaint.strokeWidth   = uiStrokeWidth * s
        canvas.drawCircle(x, y, r, circlePaint)
        canvas.drawCircle(x, y, r, glowPaint)
    }

    fun setLiveUiSize(
        rootView: View
    ) {
        liveUiWidth = rootView.width
        liveUiHeight = rootView.height
    }

    /**
     * Takes the smaller of the width and height ratios so the overlay fits both ways. For example,
     * a 720×1280 recording over a 1080×2400 view gives min(0.667, 0.533) = 0.533.
     */
    fun computeCamScale(recordCanvas: Canvas): Float {
        if (liveUiWidth == 0 || liveUiHeight == 0) return 1f
        val sx = recordCanvas.width / liveUiWidth.toFloat()
        val sy = recordCanvas.height / liveUiHeight.toFloat()
        return min(sx, sy)
    }
}
