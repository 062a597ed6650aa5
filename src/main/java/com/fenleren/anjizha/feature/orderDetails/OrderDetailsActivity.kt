/*
 * Loads one order by the "requestId" extra and fills the details views. The in-screen progress
 * overlay covers the screen while the request runs. The order's services are listed one numbered
 * line each.
 */
package com.fenleren.anjizha.feature.orderDetails

import android.os.Bundle
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import kotlinx.android.synthetic.main.activity_order_details.*

class OrderDetailsActivity : BaseActivity() {

    // Stays -1 when the caller passes no "requestId", and that value is then requested as is.
    private var requestId = -1

    override fun layoutResource(): Int = R.layout.activity_order_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWhiteActivity()
        setToolbar(getString(R.string.order_details_title))
        requestId = intent.getIntExtra("requestId", -1)
        launching()
    }

    private fun launching() {
        // A null value fills nothing, and the overlay then shows the "no data" message, because
        // this entry point treats null as having no rows.
        ParaNormalProcess.viewProcessActivity(this, { UseCaseImpl().getOrderDetails(requestId) }) {
            it?.let { model ->
                tvOrderNo.text = "# ${model.id}"
                tvOrderDate.text = model.createdAtFormat
                tvOrderStatus.text = model.status
                tvOrderPayment.text = model.paymentType
                // The cost followed by the currency string, e.g. "120" and the sar string with a
                // space between them.
                tvOrderCost.text = "${model.cost} ${getString(R.string.sar)}"
                // One numbered line per service, e.g. "1 - Wash".
                tvOrderServices.text =
                    model.services.mapIndexed { index, service -> "${index + 1} - ${service.name}" }
                        .joinToString("\n")
            }
        }
    }
}
