/*
 * Draws the image view's content clipped to a rounded rectangle spanning the whole view;
 * subclasses change only the corner radius.
 */
package com.fenleren.anjizha.core.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose picture is clipped to a rectangle with rounded corners.
 */
open class RoundRectImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Kept as fields and reset on each draw, so onDraw allocates nothing.
     */
    private val clip = Path()
    private val bounds = RectF()
    /**
     * 10 dp in pixels; for example, 30 on a density-3 screen.
     */
    protected open val cornerRadius: Float get() = 10 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        // save and restore limit the clip to the image drawing alone.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
