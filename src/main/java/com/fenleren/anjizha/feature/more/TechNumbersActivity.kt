/*
 * Shows a list of technical phone numbers that can be refreshed by swiping and dialed by tapping.
 * The adapter is built at construction, and onCreate sets up the screen and starts the first load.
 * Each load passes ParaNormalProcess a fetch lambda and a result lambda, and the result replaces
 * the adapter's contents.
 */
package com.fenleren.anjizha.feature.more

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.utilities.IntentsForActions
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.TechNumberModel
import kotlinx.android.synthetic.main.activity_tech_numbers.*

class TechNumbersActivity : BaseActivity(), TechNumberAdapter.OnTechNumberClicked {

    override fun layoutResource(): Int =
        R.layout.activity_tech_numbers


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity(this)
        setToolbar(this, getString(R.string.tech_numbers))
        // A swipe-to-refresh runs the same load as the first screen setup.
        strMessages.setOnRefreshListener { launching() }
        launching()
    }

    private var adapter: TechNumberAdapter? = null

    private fun launching() {
        // The spinner is turned off as soon as a load starts, not when its result arrives.
        strMessages?.isRefreshing = false
        ParaNormalProcess.viewProcessActivity(this,
            {
                UseCaseImpl().getTechNumbers()

            },
            {
                // Clearing before adding makes each refresh replace the list instead of appending
                // to it.
                adapter?.clearData()
                adapter?.addMoreInList(it)
                rvTechNumbers.layoutManager = LinearLayoutManager(this@TechNumbersActivity)
                rvTechNumbers.adapter = adapter
            })
    }

    // This runs at construction, after the null initializer above, so the adapter exists before
    // onCreate starts the first load.
    init {
        adapter = TechNumberAdapter(mutableListOf(), this@TechNumbersActivity)
    }

    override fun onNumberClicked(model: TechNumberModel) {
        IntentsForActions.callNumber(activity = this, number = model.phone)
    }
}
