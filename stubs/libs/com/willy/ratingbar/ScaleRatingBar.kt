// A small replacement for the outside rating bar library's ScaleRatingBar, written for this app: five
// stars drawn on a Canvas, filled up to `rating`. A bar set android:clickable="true" takes the rating
// from touches (a whole star at a time); the others only show it.
package com.willy.ratingbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Measures five 24 dp cells plus padding and draws a ten-point star in each cell, mirrored for
 * right-to-left layouts. Stars up to the rating rounded to a whole number are filled, so 2.5 fills
 * three. A touch sets the rating to the touched cell's number, at least 1.
 */
class ScaleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val numStars = 5
    private val starSize = 24 * resources.displayMetrics.density
    private val filled = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 179, 0) }
    private val empty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(200, 200, 200) }
    private val star = Path()

    var rating: Float = 0f
        set(value) {
            field = value.coerceIn(0f, numStars.toFloat())
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((starSize * numStars).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    private fun cellWidth() = (width - paddingLeft - paddingRight).toFloat() / numStars

    override fun onDraw(canvas: Canvas) {
        val cell = cellWidth()
        val radius = min(cell, (height - paddingTop - paddingBottom).toFloat()) / 2
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until numStars) {
            val index = if (layoutDirection == LAYOUT_DIRECTION_RTL) numStars - 1 - i else i
            buildStar(paddingLeft + cell * (index + 0.5f), cy, radius)
            canvas.drawPath(star, if (i < rating.roundToInt()) filled else empty)
        }
    }

    private fun buildStar(cx: Float, cy: Float, radius: Float) {
        star.reset()
        for (p in 0 until 10) {
            val r = if (p % 2 == 0) radius else radius * 0.45f
            val angle = Math.PI / 5 * p - Math.PI / 2
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (p == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable || !isEnabled || cellWidth() <= 0f) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                var x = event.x - paddingLeft
                if (layoutDirection == LAYOUT_DIRECTION_RTL) x = width - paddingLeft - paddingRight - x
                rating = ceil(x / cellWidth()).coerceIn(1f, numStars.toFloat())
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
        }
        return true
    }
}
