/*
 * Holds a ViewPager2 with three tabs, new, current and finished. Each tab holds its own
 * OrderListFragment, created for the status at that position. TabLayoutMediator keeps the tabs and
 * pages in step.
 */
package com.fenleren.anjizha.feature.orders

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseFragment
import com.fenleren.anjizha.feature.orders.ordersList.OrderListFragment
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_orders.*

// One OrderListFragment per order status, each in its own tab.
class OrdersFragment : BaseFragment() {

    // Kept in the same order and length as titles, because one position indexes both lists.
    private val statuses = listOf("new", "current", "finished")
    private val titles =
        listOf(R.string.orders_tab_new, R.string.orders_tab_current, R.string.orders_tab_finished)

    override fun layoutRes(): Int = R.layout.fragment_orders

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is bound to this fragment, so the pages are child fragments of this one.
        vpOrders.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = statuses.size

            override fun createFragment(position: Int): Fragment = OrderListFragment().apply {
                // Each page gets its status string under "orderStatus", e.g. position 2 gets
                // "finished".
                arguments = Bundle().apply { putString("orderStatus", statuses[position]) }
            }
        }
        // attach links the tab strip to the pager, naming each tab from titles by position.
        TabLayoutMediator(tlOrders, vpOrders) { tab, position ->
            tab.setText(titles[position])
        }.attach()
    }
}
