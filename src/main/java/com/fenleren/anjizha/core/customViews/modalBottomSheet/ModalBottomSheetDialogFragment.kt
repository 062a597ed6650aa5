/*
 * Bottom sheet menu built in code from menu resources. The Builder stores the menu ids, header and
 * column count in the fragment arguments, so they survive the fragment being recreated.
 * onCreateView reads them back, inflates each menu through a throwaway PopupMenu and lays the
 * visible items out in rows. A tap reports the item to a Listener, looked up on the parent
 * fragment first and the activity second, and then closes the sheet.
 */
package com.fenleren.anjizha.core.customViews.modalBottomSheet

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet listing the items of one or more menu resources in a grid of columns, under an
 * optional header. The picked item goes to the hosting activity's (or parent fragment's) Listener.
 */
class ModalBottomSheetDialogFragment : BottomSheetDialogFragment() {

    interface Listener {
        fun onModalOptionSelected(tag: String?, option: Option)
    }

    class Builder {
        private val menus = ArrayList<Int>()
        private var header: String? = null
        /**
         * Defaults to one column; values below one are raised to one when the view is built.
         */
        private var columns = 1

        /**
         * Menus can be added more than once; each added resource contributes its items again, in
         * order.
         */
        fun add(menuRes: Int) = apply { menus.add(menuRes) }
        fun header(text: String?) = apply { header = text }
        fun columns(count: Int) = apply { columns = count }

        fun build() = ModalBottomSheetDialogFragment().apply {
            arguments = Bundle().apply {
                putIntegerArrayList(KEY_MENUS, menus)
                putString(KEY_HEADER, header)
                putInt(KEY_COLUMNS, columns)
            }
        }

        fun show(fragmentManager: FragmentManager, tag: String?) = build().also { it.show(fragmentManager, tag) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val args = requireArguments()
        val columns = args.getInt(KEY_COLUMNS, 1).coerceAtLeast(1)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(16))
        }
        // A null header adds no title view at all.
        args.getString(KEY_HEADER)?.let { header ->
            root.addView(TextView(context).apply {
                text = header
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setPadding(0, dp(8), 0, dp(8))
            })
        }
        // chunked splits the items into rows. For example, 5 items in 2 columns give rows of 2, 2
        // and 1.
        options().chunked(columns).forEach { rowOptions ->
            val row = LinearLayout(context)
            rowOptions.forEach { option ->
                row.addView(TextView(context).apply {
                    text = option.title
                    gravity = Gravity.CENTER_VERTICAL
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setPadding(dp(8), dp(12), dp(8), dp(12))
                    compoundDrawablePadding = dp(12)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(option.icon, null, null, null)
                    setOnClickListener { select(option) }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            // Empty cells fill a short last row so its items keep the same width as the rows
            // above. With 5 items and 2 columns, one filler is added.
            repeat(columns - rowOptions.size) {
                row.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
            }
            root.addView(row)
        }
        return root
    }

    /**
     * The visible items of the menus, in the order they were added.
     */
    private fun options(): List<Option> {
        val menus = requireArguments().getIntegerArrayList(KEY_MENUS) ?: arrayListOf()
        return menus.flatMap { menuRes ->
            val menu = PopupMenu(requireContext(), View(requireContext())).apply { inflate(menuRes) }.menu
            (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
                .map { Option(it.itemId, it.title?.toString().orEmpty(), it.icon) }
        }
    }

    private fun select(option: Option) {
        // With neither host implementing Listener, a tap only closes the sheet.
        val listener = (parentFragment as? Listener) ?: (activity as? Listener)
        listener?.onModalOptionSelected(tag, option)
        dismiss()
    }

    /**
     * Truncates toward zero; for example, 16 dp at density 1.33 gives 21 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    companion object {
        private const val KEY_MENUS = "menus"
        private const val KEY_HEADER = "header"
        private const val KEY_COLUMNS = "columns"
    }
}
