package com.fenleren.anjizha.feature.landing

import android.view.View
import androidx.viewpager.widget.ViewPager

// Pages turn about the middle of their bottom edge while they slide, 15 degrees a page, as on a
// wheel below the screen.
class RotateDownTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.pivotX = page.width * 0.5f
        page.pivotY = page.height.toFloat()
        page.rotation = 15f * position
    }
}
