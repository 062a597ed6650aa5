/*
 * Base fragment that wraps every layout in an extra FrameLayout and ties two coroutine scopes to
 * lifecycles. scopeMain is cancelled when the view is destroyed and recreated when a new view is
 * made, so UI work never outlives its view. scopeIO runs until the fragment itself is destroyed.
 */
package com.fenleren.anjizha.core.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.fenleren.anjizha.core.extentions.putExtraPairs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * Inflates layoutRes() inside a FrameLayout, where ParaNormalProcess shows the loading, empty and
 * error states. scopeMain lives as long as the view, scopeIO as long as the fragment.
 */
abstract class BaseFragment : Fragment() {

    val scopeIO = CoroutineScope(Dispatchers.IO + SupervisorJob())
    var scopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())
        private set

    abstract fun layoutRes(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A cancelled scope cannot start new coroutines, so a view recreated after onDestroyView
        // needs a fresh one.
        if (!scopeMain.isActive) scopeMain = CoroutineScope(Dispatchers.Main + SupervisorJob())
        val frame = FrameLayout(inflater.context)
        inflater.inflate(layoutRes(), frame, true)
        return frame
    }

    override fun onDestroyView() {
        scopeMain.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        scopeIO.cancel()
        super.onDestroy()
    }

    fun startActivityWithBundle(activityClass: Class<*>, vararg pairs: Pair<String, Any?>) {
        // Extras go through putExtraPairs, which throws on unsupported value types, null included.
        startActivity(Intent(requireContext(), activityClass).putExtraPairs(*pairs))
    }
}
