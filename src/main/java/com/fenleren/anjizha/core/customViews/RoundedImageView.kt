package com.fenleren.anjizha.core.customViews

import android.content.Context
import android.util.AttributeSet

/**
 * An image view whose picture is clipped to a circle (rounded ends in a non-square view).
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundRectImageView(context, attrs, defStyleAttr) {

    override val cornerRadius: Float get() = minOf(width, height) / 2f
}
