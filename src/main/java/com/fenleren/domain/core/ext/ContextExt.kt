package com.fenleren.domain.core.ext

import android.content.Context
import android.net.ConnectivityManager

// true when the device has a connected network.
@Suppress("DEPRECATION")
fun Context.isOnline(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
