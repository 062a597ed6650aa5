package com.fenleren.anjizha.core.customViews.modalBottomSheet

import android.graphics.drawable.Drawable

/**
 * One choice of the sheet; id is the menu item's id.
 */
class Option(val id: Int, val title: String, val icon: Drawable?)
